package ru.obverel.lite;

/** A button image with its caption on top; colorA is the alpha of both. A tap calls its listener. */
public class TextButton extends GameObject {
	public float colorA = 1;
	private GameText caption;
	private ButtonListener listener;

	public TextButton(int res, float x, float y, int order, String text) {
		this.order = order;
		texture = EngineActivity.GetTexture(res);
		position.set(x, y);
		width = texture.width;
		height = texture.height;
		caption = new GameText(0, x + width/2, y + height/2, text, order + 1, 1);
		caption.centerX = true;
		caption.centerY = true;
	}

	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void enterFrame(float dt) {
		a = caption.a = colorA;
	}

	@Override
	public void click() {
		if (listener != null) listener.onClick();
	}
}
