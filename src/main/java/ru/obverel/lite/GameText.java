package ru.obverel.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Text drawn white with a black outline into its own texture, so r, g, b tint it and it reads on
 * any background. Lines are split at '\n' and set space pixels apart; x and y are its corner, or
 * its centre on an axis marked centerX or centerY.
 */
public class GameText extends GameObject {
	private static final float SIZE = 32;
	private static final float OUTLINE = 3;
	public boolean centerX, centerY;
	public float scale = 1;
	private float x, y;

	public GameText(int space, float x, float y, String text, int order, int lines) {
		this.x = x;
		this.y = y;
		this.order = order;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(SIZE);
		paint.setStrokeWidth(OUTLINE);
		String[] rows = text.split("\n");
		float w = 1;
		for (String row : rows) w = Math.max(w, paint.measureText(row));
		Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(w + 2*OUTLINE), (int) ((SIZE + space)*lines + 2*OUTLINE), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < rows.length && i < lines; i++) {
			float base = OUTLINE + (SIZE + space)*i - paint.ascent();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawText(rows[i], OUTLINE, base, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawText(rows[i], OUTLINE, base, paint);
		}
		texture = new Texture(bmp);
		place();
	}

	@Override
	public void enterFrame(float dt) {
		place();
	}

	private void place() {
		width = texture.width*scale;
		height = texture.height*scale;
		position.x = centerX ? x - width/2 : x;
		position.y = centerY ? y - height/2 : y;
	}
}
