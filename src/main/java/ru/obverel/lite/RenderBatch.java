package ru.obverel.lite;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Collects textured rectangles and draws them in one call. A vertex is x, y, u, v, r, g, b, alpha.
 */
public class RenderBatch {
	private static final int VERTEX = 8;
	/** The two triangles of a rectangle, as corners of the unit square. */
	private static final float[] CORNERS = {0,0, 1,0, 0,1, 1,0, 1,1, 0,1};
	private float[] data = new float[VERTEX*6*64];
	private int count;
	private FloatBuffer buffer;

	public void AddRect(float x, float y, float w, float h, float r, float g, float b, float a) {
		if ((count + 1)*VERTEX*6 > data.length) data = Arrays.copyOf(data, data.length*2);
		int k = count*VERTEX*6;
		for (int i = 0; i < 12; i += 2) {
			float u = CORNERS[i], v = CORNERS[i+1];
			data[k++] = x + w*u; data[k++] = y + h*v; data[k++] = u; data[k++] = v;
			data[k++] = r; data[k++] = g; data[k++] = b; data[k++] = a;
		}
		count++;
	}

	/** Blend mode 1 adds light; any other blends by alpha. The shader's output is premultiplied. */
	public void DrawRect(int blendmode) {
		if (count == 0) return;
		Engine e = EngineActivity.engine;
		Render rn = e.render;
		if (buffer == null || buffer.capacity() < data.length)
			buffer = ByteBuffer.allocateDirect(data.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.clear();
		buffer.put(data, 0, count*VERTEX*6);
		attrib(rn.PositionHandle, 2, 0);
		attrib(rn.TextureHandle, 2, 2);
		attrib(rn.ColorHandle, 3, 4);
		attrib(rn.AlphaHandle, 1, 7);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, blendmode == 1 ? GLES20.GL_ONE : GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count*6);
		e.countDraw += count;
		e.countDrawArray++;
	}

	public void ClearRect() {
		count = 0;
	}

	private void attrib(int handle, int size, int offset) {
		buffer.position(offset);
		GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, VERTEX*4, buffer);
		GLES20.glEnableVertexAttribArray(handle);
	}
}
