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
		for (int f = 1; f < 6000 && h.sosiska.manualSpeedVal > 0; f++) {
			frames(1);
			if (f % 200 == 0 || h.sosiska.manualSpeedVal < 1)
				System.out.printf("frame %d: hero %.0f%s, wife %.0f%s, child %.0f%s, sausage %.0f at speed %.2f%n", f,
					h.heroX, h.inSosiska ? " aboard" : "", h.zhena.heroX, h.zhena.inSosiska ? " aboard" : "",
					h.child.heroX, h.child.inSosiska ? " aboard" : "", h.sosiska.heroX, h.sosiska.manualSpeedVal);
		}
		System.out.println("level complete; current level: " + EngineActivity.engine.getContext()
			.getSharedPreferences("stats", 0).getString("level", null));
	}
}
