package ru.dramedex.fullversion;

import ru.obverel.lite.GameText;

/** A GameText that blinks for its first flashTime frames, then stays. */
public class FlashText extends GameText {
	private int flashTime;

	public FlashText(int space, float x, float y, String text, int order, int flashTime, int lines) {
		super(space, x, y, text, order, lines);
		this.flashTime = flashTime;
	}

	@Override
	public void enterFrame(float dt) {
		super.enterFrame(dt);
		if (flashTime > 0) flashTime--;
		a = flashTime/8 % 2 == 0 ? 1 : 0.2f;
	}
}
