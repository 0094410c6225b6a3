/*
 * Checks the engine through the launcher under Robolectric: window setup, the redraw loop, audio
 * across the lifecycle, the demo banner, accelerometer mapping, texture reloads, surface scaling
 * and touch mapping, the object lists and clicks, draw batching, world rotation and level changes.
 * Each test starts a fresh activity at a given surface size and runs frames by calling the
 * renderer directly on the test thread.
 */
package ru.obverel.lite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.dramedex.fullversion.Game.frames;
import static ru.dramedex.fullversion.Game.start;
import static ru.dramedex.fullversion.Game.tap;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import com.google.ads.AdView;

import ru.dramedex.fullversion.Hero1;
import ru.dramedex.fullversion.MainActivity;
import ru.dramedex.fullversion.R;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void startOpensFullScreenAndLoadsLevelAtFirstFrame() throws Exception {
		MainActivity a = start(800, 480).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		int flags = a.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup lay = (ViewGroup) EngineActivity.engine.getParent();
		// The full build lays out only the GL view, with no banner beside it.
		assertEquals(1, lay.getChildCount());
		// The level loads at the first frame, not when the activity starts.
		assertNull(EngineActivity.engine.render.firstUpdateObj);
		frames(1);
		assertTrue(EngineActivity.engine.render.firstUpdateObj instanceof Hero1);
	}

	@Test
	public void redrawLoopRunsOnlyWhileResumed() {
		ActivityController<MainActivity> c = start(800, 480);
		ShadowLooper l = shadowOf(getMainLooper());
		l.idleFor(1, TimeUnit.SECONDS);
		// Skips to the next queued task, after which the loop is expected to post itself again 22
		// ms ahead.
		l.idleFor(l.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertEquals(SystemClock.uptimeMillis() + 22, l.getNextScheduledTaskTime().toMillis());
		c.pause();
		l.idleFor(1, TimeUnit.SECONDS);
		// A next task time of 0 means nothing is queued, so pausing has stopped the loop.
		assertEquals(0, l.getNextScheduledTaskTime().toMillis());
		c.resume();
		// Resuming posts the next redraw straight away.
		assertEquals(SystemClock.uptimeMillis() + 22, l.getNextScheduledTaskTime().toMillis());
	}

	@Test
	public void audioFollowsActivityAndDestroyEndsProcess() {
		ActivityController<MainActivity> c = start(800, 480);
		frames(1);
		Engine e = EngineActivity.engine;
		MediaPlayer m = e.music;
		assertTrue(m.isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m).getState());
		c.pause().stop();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(m).getState());
		c.restart().resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(m).getState());
		GameObject hero = e.render.firstUpdateObj;
		// This SecurityManager lets every other check pass but refuses System.exit, so the test
		// sees the exit code instead of the JVM stopping.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Destroying is expected to shut down the objects, release the music and clear the
			// static engine before exiting with status 0.
			c.pause().stop().destroy();
			fail();
		} catch (SecurityException ex) {
			assertEquals("exit 0", ex.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertFalse(hero.inuse);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
		assertNull(EngineActivity.engine);
	}

	@Test
	public void onlyDemoGetsHiddenBannerShownFromAnyThread() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().packageName = "ru.dramedex.demoversion";
		MainActivity a = start(800, 480).get();
		ViewGroup lay = (ViewGroup) EngineActivity.engine.getParent();
		AdView ad = (AdView) lay.getChildAt(1);
		assertEquals(View.GONE, ad.getVisibility());
		// showAD is called off the main thread, and the change shows only after the main looper
		// runs, because views may be changed only from that thread.
		Thread t = new Thread(a::showAD);
		t.start();
		t.join();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		a.hideAD();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void accelerometerIsMappedByStartRotation() {
		// With the display rotated 90 degrees at start, the values (1, 2, 3) are expected to come
		// out as (-2, -1, 3): x and y are swapped and both negated.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		ActivityController<MainActivity> c = start(800, 480);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {1, 2, 3}).build());
		assertArrayEquals(new float[] {-2, -1, 3}, EngineActivity.adjustedValues, 0);
		// After a pause, sensor events no longer change adjustedValues.
		c.pause();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {5, 5, 5}).build());
		assertArrayEquals(new float[] {-2, -1, 3}, EngineActivity.adjustedValues, 0);
	}

	@Test
	public void textureLoadsOnceAndUploadsAgainOnNewSurface() {
		start(800, 480);
		frames(1);
		Texture t = EngineActivity.GetTexture(R.raw.button3);
		assertSame(t, EngineActivity.engine.GetTextureByRes(R.raw.button3));
		// The size comes from the decoded bitmap, 240 by 56.
		assertEquals(240, t.width);
		assertEquals(56, t.height);
		int id = t.id;
		// A new surface means a new GL context, so the cached Texture is expected to get a fresh
		// id while staying the same object.
		EngineActivity.engine.render.onSurfaceCreated(null, null);
		assertNotEquals(id, t.id);
		assertSame(t, EngineActivity.GetTexture(R.raw.button3));
	}

	@Test
	public void surfaceCropsOverflowEvenlyAndMapsTouch() {
		// A 1000x480 surface is wider than the 800x480 scene. The scene keeps its width and scales
		// by 1000/800 = 1.25, so 480/1.25 = 384 scene rows show, and (480-384)/2 = 48 rows are
		// cropped at the top and at the bottom.
		start(1000, 480);
		Engine e = EngineActivity.engine;
		assertNotEquals(0, e.render.Program);
		assertEquals(0, e.borderWidth);
		assertEquals(48, e.borderHeight);
		assertEquals(800, e.viewWidth);
		assertEquals(384, e.viewHeight);
		assertEquals(1.25f, e.render.scaleSceneY, 0);
		tap(500, 240);
		// The press at 500, 240 maps to 0 + 800*500/1000 = 400 and 48 + 384*240/480 = 240.
		assertEquals(400, e.localTouchX, 0);
		assertEquals(240, e.localTouchY, 0);
		// At 800x600 the height sets the scale, 600/480 = 1.25, so 800/1.25 = 640 columns show and
		// 80 are cropped on each side. The old press maps again to 80 + 640*500/800 = 480 and 0 +
		// 480*240/600 = 192.
		e.render.onSurfaceChanged(null, 800, 600);
		assertEquals(80, e.borderWidth);
		assertEquals(0, e.borderHeight);
		assertEquals(640, e.viewWidth);
		assertEquals(480, e.viewHeight);
		assertEquals(480, e.localTouchX, 0);
		assertEquals(192, e.localTouchY, 0);
	}

	@Test
	public void frameAppliesListsByOrderAndClicksStrictlyInside() {
		start(800, 480);
		frames(1);
		Engine e = EngineActivity.engine;
		int[] clicks = {0};
		TextButton b = new TextButton(R.raw.button3, 100, 100, 9000, "b");
		b.setListener(() -> clicks[0]++);
		assertFalse(e.gameObjects.contains(b));
		frames(1);
		// Second from last, because the button's caption was made after it with order 9001 and
		// sorts behind it.
		assertSame(b, e.gameObjects.get(e.gameObjects.size() - 2));
		// The button spans x 100 to 340 and y 100 to 156, and each of these points lies on that
		// border, so none counts as inside.
		float[][] edges = {{100, 120}, {340, 120}, {200, 100}, {200, 156}};
		for (float[] p : edges) {
			tap(p[0], p[1]);
			frames(1);
		}
		assertEquals(0, clicks[0]);
		// 101, 155 lies just inside on both axes.
		tap(101, 155);
		frames(1);
		assertEquals(1, clicks[0]);
		// The next frame drops the shut-down button, and a press inside its old rectangle no
		// longer clicks.
		b.shutdown();
		frames(1);
		assertFalse(e.gameObjects.contains(b));
		tap(200, 120);
		frames(1);
		assertEquals(1, clicks[0]);
	}

	@Test
	public void visibleObjectsDrawInOneBatchPerTexture() {
		start(800, 480);
		frames(1);
		Engine e = EngineActivity.engine;
		// The first frame makes one more draw call than the frames after the level's fade has run
		// out at 0.05 a frame from 1.
		assertEquals(6, e.countDrawArray);
		frames(25);
		assertEquals(5, e.countDraw);
		assertEquals(5, e.countDrawArray);
		new TextButton(R.raw.button3, 100, 100, 9000, "a");
		TextButton b = new TextButton(R.raw.button3, 100, 200, 9000, "b");
		frames(1);
		// The two buttons share one texture and add one call between them, while each caption has
		// its own texture: 2 + 2 rectangles and 1 + 2 calls.
		assertEquals(9, e.countDraw);
		assertEquals(8, e.countDrawArray);
		// At x 801 the button is past the view's right edge and is culled, while its caption still
		// draws.
		b.position.x = 801;
		frames(1);
		assertEquals(8, e.countDraw);
	}

	@Test
	public void worldTurnsUntilFramesRunOutThenStopsNearFullTurn() {
		start(800, 480);
		frames(30);
		Engine e = EngineActivity.engine;
		new TextButton(R.raw.button3, -400, 100, 9000, "o");
		e.render.startrotateworld(400);
		frames(718);
		// While the world turns, the button placed at x -400 and its caption are drawn too: 6
		// rectangles, against 4 once the turn ends with the angle back at 0.
		assertTrue(e.render.rotateworld);
		assertEquals(358, e.render.viewangle, 0);
		assertEquals(6, e.countDraw);
		frames(1);
		assertFalse(e.render.rotateworld);
		assertEquals(0, e.render.viewangle, 0);
		assertEquals(4, e.countDraw);
	}

	@Test
	public void levelChangesAtNextFrameWithFadeAndIsReadBackAtNextStart() {
		start(800, 480);
		frames(1);
		Engine e = EngineActivity.engine;
		GameObject hero = e.render.firstUpdateObj;
		// Reloading the same level shuts down the old objects at the next frame and adds a new
		// Hero1.
		e.scene.SetCurrentLvl("LEVEL_10");
		e.scene.LoadCurrentLvl();
		assertTrue(hero.inuse);
		frames(30);
		assertFalse(hero.inuse);
		assertTrue(e.render.firstUpdateObj instanceof Hero1);
		assertNotSame(hero, e.render.firstUpdateObj);
		e.scene.SetCurrentLvl("LEVEL_11");
		e.scene.writeStats();
		e.scene.LoadCurrentLvl();
		// LEVEL_11 adds no objects, so the only drawing is the fade: one call a frame for 20
		// frames, then none.
		frames(1);
		assertTrue(e.gameObjects.isEmpty());
		assertNull(e.render.firstUpdateObj);
		assertEquals(1, e.countDrawArray);
		frames(19);
		assertEquals(1, e.countDrawArray);
		frames(1);
		assertEquals(0, e.countDrawArray);
		// A new start reads LEVEL_11 back from the stats and so shows an empty scene.
		start(800, 480);
		frames(1);
		assertTrue(EngineActivity.engine.gameObjects.isEmpty());
	}
}
