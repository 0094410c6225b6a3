/*
 * Wraps a Bitmap as a GL texture and uploads it in the constructor, so it has to be made on the
 * thread that holds the GL context. Each call to Load generates a new texture name with linear
 * filtering and edge clamping, and width and height come from the bitmap.
 */
package ru.obverel.lite;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** A GL texture made from a Bitmap, which it keeps so it can be uploaded again. */
public class Texture {
	public int id;
	public int width, height;
	private Bitmap bitmap;

	public Texture(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		Load();
	}

	public void Load() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		id = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
