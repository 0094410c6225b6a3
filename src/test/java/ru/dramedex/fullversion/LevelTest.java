/*
 * Plays the boss level frame by frame under Robolectric and checks the runners, how they board the
 * sausage, how the level completes, and the buttons that follow. Each test starts the launcher and
 * runs two frames, then takes the first updated object as the main hero. Its zhena, child and
 * sosiska fields reach the other runners. complete() forces all three aboard and slows the
 * sausage, so the win sequence follows.
 */
package ru.dramedex.fullversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.dramedex.fullversion.Game.frames;
import static ru.dramedex.fullversion.Game.start;
import static ru.dramedex.fullversion.Game.tap;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obverel.lite.Engine;
import ru.obverel.lite.EngineActivity;
import ru.obverel.lite.GameObject;
import ru.obverel.lite.GameText;
import ru.obverel.lite.TextButton;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	private Hero1 h;

	private void level() {
		start(800, 480);
		frames(2);
		h = (Hero1) EngineActivity.engine.render.firstUpdateObj;
	}

	/** Puts all three aboard and runs the level to its end. */
	private void complete() {
		h.inSosiska = h.zhena.inSosiska = h.child.inSosiska = true;
		h.sosiska.manualSpeedVal = 1.01f;
		frames(1);
		assertNotNull(EngineActivity.engine.music);
		frames(1);
		assertNull(EngineActivity.engine.music);
		frames(60);
		assertTrue(has(FlashText.class));
	}

	private boolean has(Class<?> c) {
		for (GameObject go : EngineActivity.engine.gameObjects) if (c.isInstance(go)) return true;
		return false;
	}

	private void tapCentre(Hero x) {
		// Taps the centre of the runner's drawn rectangle, and the two frames let the press be
		// handled and the jump start.
		tap(x.position.x + x.width/2, x.position.y + x.height/2);
		frames(2);
	}

	private String savedLvl() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0).getString("level", null);
	}

	@Test
	public void runnersRunRightWithCameraOnChildAndInfoFades() {
		level();
		Hero[] all = {h, h.zhena, h.child, h.sosiska};
		// Per-frame speeds of the hero, zhena, child and sosiska with the device flat, so one
		// frame moves each runner by exactly that amount.
		float[] speed = {3, 2.95f, 2.9f, 2.9f};
		float[] x = new float[4];
		for (int i = 0; i < 4; i++) x[i] = all[i].heroX;
		frames(1);
		for (int i = 0; i < 4; i++) {
			assertEquals(x[i] + speed[i], all[i].heroX, 1e-3);
			assertSame(all[i].tex_run, all[i].texture);
		}
		// position.x + width equals heroX - camX, so 60 means camX is child.heroX - 60. That
		// matches the child setting the camera with cam_sdvigX 60 and borderWidth 0.
		assertEquals(60, h.child.position.x + h.child.width, 1e-3);
		assertTrue(h.sosiska.spdY != 0 && h.spdY == 0);
		// Tilt: spdV2X becomes -(-5)/5 = 1, so the hero moves 3 + 1 = 4 this frame, and the
		// child's manual speed is expected to rise to 2.9 + 1.
		EngineActivity.adjustedValues[0] = -5;
		x[0] = h.heroX;
		frames(1);
		assertEquals(x[0] + 4, h.heroX, 1e-3);
		assertEquals(3.9f, h.child.manualSpeedVal, 1e-3);
		GameText info = (GameText) EngineActivity.engine.gameObjects.get(4);
		frames(246);
		assertEquals(1, info.a, 0);
		frames(10);
		assertTrue(info.a < 1);
		frames(20);
		assertFalse(info.inuse);
		assertFalse(has(GameText.class));
	}

	@Test
	public void tapNearCharacterMakesOnlyItJump() {
		level();
		tap(700, 40);
		frames(2);
		assertTrue(h.heroY == 0 && h.zhena.heroY == 0 && h.child.heroY == 0);
		tapCentre(h.zhena);
		assertTrue(h.zhena.heroY > 0);
		assertTrue(h.heroY == 0 && h.child.heroY == 0);
		tapCentre(h);
		assertSame(h.tex_galop, h.texture);
		frames(30);
		assertTrue(h.heroY > 0);
		assertSame(h.tex_flydown, h.texture);
		frames(20);
		assertEquals(0, h.heroY, 0);
		assertSame(h.tex_run, h.texture);
	}

	@Test
	public void eachBoardsWithinItsDistanceAndSpeedsFollowRules() {
		level();
		Sosiska s = h.sosiska;
		assertEquals(2.9f, h.child.manualSpeedVal, 1e-4);
		assertEquals(2.95f, h.zhena.manualSpeedVal, 1e-4);
		assertEquals(2.9f, s.manualSpeedVal, 1e-4);
		Hero[] who = {h, h.zhena, h.child};
		float[] start = {91, 143.5f, 208.5f};
		float[] pos = {88, 128, 193};
		for (int i = 0; i < 3; i++) {
			who[i].heroX = s.heroX - start[i];
			// Puts the sausage back on the ground before each boarding try.
			s.heroY = s.spdY = 0;
			frames(1);
			assertFalse(who[i].inSosiska);
			frames(1);
			assertTrue(who[i].inSosiska);
			frames(1);
			assertEquals(s.heroX - pos[i], who[i].heroX, i == 0 ? 3 : 1e-3);
			assertSame(who[i].tex_stopsos, who[i].texture);
			// The sausage is expected to slow to 2.4 after the hero boards and to 1 after zhena
			// boards.
			if (i == 0) {
				assertFalse(h.zhena.manualSpeed);
				assertEquals(2.9f, h.child.manualSpeedVal, 1e-4);
				assertEquals(2.4f, s.manualSpeedVal, 1e-4);
			}
			if (i == 1) {
				assertFalse(h.child.manualSpeed);
				assertEquals(1, s.manualSpeedVal, 1e-4);
			}
		}
	}

	@Test
	public void levelCompletesWhenAllAboardAndSausageSlow() {
		level();
		Engine e = EngineActivity.engine;
		complete();
		assertEquals("LEVEL_11", savedLvl());
		// Robolectric's SoundPool shadow doesn't finish a load by itself, so the test reports it
		// done to let the load listener play the win sound.
		shadowOf(e.soundPool).notifyResourceLoaded(R.raw.gamewin, true);
		assertTrue(shadowOf(e.soundPool).wasResourcePlayed(R.raw.gamewin));
		int buttons = 0;
		for (GameObject go : e.gameObjects) if (go instanceof TextButton) {
			assertEquals(1, ((TextButton) go).colorA, 0);
			buttons++;
		}
		assertEquals(2, buttons);
		assertEquals(0, h.sosiska.manualSpeedVal, 0);
		// With manual speed zero, the sausage's heroX must not change over a frame.
		float x = h.sosiska.heroX;
		frames(1);
		assertEquals(x, h.sosiska.heroX, 0);
	}

	@Test
	public void demoGoesOnToMoonRiver() {
		// The package name alone marks the demo build, whose next level is MOON_RIVER rather than
		// LEVEL_11.
		RuntimeEnvironment.getApplication().getApplicationInfo().packageName = "ru.dramedex.demoversion";
		level();
		complete();
		assertEquals("MOON_RIVER", savedLvl());
	}

	@Test
	public void rateOpensMarketOrWebStore() {
		level();
		complete();
		tap(400, 348);
		frames(1);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=ru.dramedex.fullversion", i.getDataString());
		String web = "http://play.google.com/store/apps/details?id=ru.dramedex.fullversion";
		// The first tap opened the market link. From here on only the web link resolves, so
		// starting the market link fails and the same tap is expected to fall back to the web
		// page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		tap(400, 348);
		frames(1);
		assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void nextLoadsTheNextLevel() {
		level();
		complete();
		// 400, 418 is the next button. MainActivity.onLoadLvl adds objects only for LEVEL_10, so
		// loading LEVEL_11 leaves the scene empty.
		tap(400, 418);
		frames(2);
		assertTrue(EngineActivity.engine.gameObjects.isEmpty());
		assertNull(EngineActivity.engine.render.firstUpdateObj);
	}
}
