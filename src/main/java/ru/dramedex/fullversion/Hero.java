package ru.dramedex.fullversion;

import ru.obverel.lite.EngineActivity;
import ru.obverel.lite.GameObject;
import ru.obverel.lite.Texture;

/**
 * A runner. heroX is the world x of its front edge and heroY its height above the ground. It
 * runs right, jumps under gravity and can ride the sausage; one hero with setCamera moves the
 * camera for all.
 */
public class Hero extends GameObject {
	/** Scene y of the ground. */
	private static final float GROUND = 400;
	private static final float GRAVITY = 0.5f;
	/** The jump speed of autoJump's hops. */
	private static final float HOP = 4;
	/** World x at the scene's left edge. */
	public static float camX;

	public Texture tex_run, tex_galop, tex_flydown, tex_stopsos;
	public float heroX, heroY;
	public float spdX = 3, spdV2X, spdY;
	public boolean manualSpeed;
	public float manualSpeedVal;
	public boolean autoJump;
	public boolean setCamera = true;
	public float cam_sdvigX;
	public boolean inSosiska;
	public float sosiskapos, stopPosY, runCorrectY;

	public Hero() {
		tex_run = EngineActivity.GetTexture(R.raw.hero_run);
		tex_galop = EngineActivity.GetTexture(R.raw.hero_galop);
		tex_flydown = EngineActivity.GetTexture(R.raw.hero_flydown);
		texture = tex_run;
	}

	/** Jumps at speed spd; a hero in the air jumps again only when inAir allows it. */
	public void jump_hero(float spd, boolean inAir) {
		if (heroY <= 0 || inAir) spdY = spd;
	}

	public void touch() {}

	@Override
	public void screenTouch() {
		touch();
	}

	@Override
	public void enterFrame(float dt) {
		float lower = 0;
		// The tilt speeds the runner up.
		spdV2X = -EngineActivity.adjustedValues[0]/5;
		if (inSosiska) {
			Sosiska s = Sosiska.current;
			heroX = s.heroX - sosiskapos;
			heroY = s.heroY + s.height;
			texture = tex_stopsos;
			lower = stopPosY;
		} else {
			heroX += (manualSpeed ? manualSpeedVal : spdX + spdV2X)*dt;
			if (heroY > 0 || spdY > 0) {
				heroY += spdY*dt;
				spdY -= GRAVITY*dt;
				if (heroY <= 0) heroY = spdY = 0;
			}
			if (heroY <= 0 && autoJump) jump_hero(HOP, false);
			if (heroY > 0 || spdY > 0) texture = spdY > 0 ? tex_galop : tex_flydown;
			else {
				texture = tex_run;
				lower = runCorrectY;
			}
		}
		width = texture.width;
		height = texture.height;
		if (setCamera) camX = heroX - cam_sdvigX - EngineActivity.engine.borderWidth;
		position.set(heroX - camX - width, GROUND - heroY - height + lower);
	}
}
