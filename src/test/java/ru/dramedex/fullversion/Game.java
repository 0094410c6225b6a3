package ru.dramedex.fullversion;

import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.obverel.lite.Engine;
import ru.obverel.lite.EngineActivity;

/** Plays the host's part: starts the launcher as Android does, and the GL thread's part. */
public class Game {
	public static ActivityController<MainActivity> start(int width, int height) {
		// Any sound file opens as one second of media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A new process starts with the device lying flat.
		EngineActivity.adjustedValues = new float[3];
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		EngineActivity.engine.render.onSurfaceCreated(null, null);
		EngineActivity.engine.render.onSurfaceChanged(null, width, height);
		return c;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) EngineActivity.engine.render.onDrawFrame(null);
	}

	/** Presses the view at surface pixel x, y; the next frame handles it. */
	public static void tap(float x, float y) {
		Engine e = EngineActivity.engine;
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
