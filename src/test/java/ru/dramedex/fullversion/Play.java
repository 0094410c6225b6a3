/*
 * Runs the boss level without input until the music stops or 6000 frames pass. It prints each
 * runner's position and the sausage's speed every 300 frames and whenever the set of riders
 * changes. Sixty more frames let the ending run before the saved level is printed.
 */
package ru.dramedex.fullversion;

import static ru.dramedex.fullversion.Game.frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obverel.lite.EngineActivity;

/** The start: runs the boss level on an 800x480 surface and tells what happens. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		Game.start(800, 480);
		frames(1);
		Hero1 h = (Hero1) EngineActivity.engine.render.firstUpdateObj;
		String aboard = "";
		// The music stopping is taken as the end of the level.
		for (int f = 1; f < 6000 && EngineActivity.engine.music != null; f++) {
			frames(1);
			String now = (h.inSosiska ? " hero" : "") + (h.zhena.inSosiska ? " wife" : "") + (h.child.inSosiska ? " child" : "");
			if (f % 300 == 0 || !now.equals(aboard))
				System.out.printf("frame %d: hero at %.0f, wife %.0f, child %.0f, sausage %.0f (speed %.2f); aboard:%s%n",
					f, h.heroX, h.zhena.heroX, h.child.heroX, h.sosiska.heroX, h.sosiska.manualSpeedVal, now);
			aboard = now;
		}
		frames(60);
		System.out.printf("level complete; sausage stopped at %.0f; current level: %s%n", h.sosiska.heroX,
			EngineActivity.engine.getContext().getSharedPreferences("stats", 0).getString("level", null));
	}
}
