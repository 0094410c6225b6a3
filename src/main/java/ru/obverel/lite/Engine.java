/*
 * Holds the running game's shared state: the object lists, a texture cache, the music player and
 * sound pool, and the last press mapped into scene coordinates. New objects gather in
 * newGameObjects and shut-down ones in removedGameObjects. insertNewGameObjects merges the first
 * list into gameObjects sorted by order, and removeDeletedGameObjects drops the second from both
 * lists. Textures are cached per raw resource and uploaded again as a set by LoadRes when a new GL
 * context exists. InitEngine's order matters, because GLSurfaceView needs the client version
 * before setRenderer and accepts a render mode only after it.
 */
package ru.obverel.lite;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The GL view: holds the scene's objects, textures, sounds and the last touch, and draws through
 * Render when the activity asks for a frame.
 */
public class Engine extends GLSurfaceView {
	public EngineActivity engineActivity;
	public Render render;
	public Scene scene;
	public RenderBatch gameObjectsRB = new RenderBatch();

	public ArrayList<GameObject> gameObjects = new ArrayList<GameObject>();
	public ArrayList<GameObject> newGameObjects = new ArrayList<GameObject>();
	public ArrayList<GameObject> removedGameObjects = new ArrayList<GameObject>();
	/** Textures by raw resource id, each loaded once. */
	public HashMap<Integer, Texture> idTextures = new HashMap<Integer, Texture>();

	public int sceneWidth, sceneHeight;
	public int viewWidth, viewHeight;
	public int borderWidth, borderHeight;
	public float touchX, touchY, localTouchX, localTouchY;
	public boolean touchClick;
	public boolean initdata;
	public int countDraw, countDrawArray;

	public MediaPlayer music;
	/**
	 * At most eight sounds play at once.
	 */
	public SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	public Engine(Context context, EngineActivity activity, int sceneWidth, int sceneHeight) {
		super(context);
		engineActivity = activity;
		// Until a surface size is known, the visible area is the whole scene with no border.
		this.sceneWidth = viewWidth = sceneWidth;
		this.sceneHeight = viewHeight = sceneHeight;
		render = new Render(context);
		scene = new Scene(context);
		// A sound is played once its first load completes; later plays go straight out.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool sp, int id, int status) {
				if (status == 0) sp.play(id, 1, 1, 0, 0, 1);
			}
		});
	}

	public void InitEngine() {
		setEGLContextClientVersion(2);
		setRenderer(render);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press is recorded, but every event is still consumed by returning true.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
			// Maps the surface pixel into the scene. With a 1000x480 surface, borderWidth 0 and
			// viewWidth 800, a press at x 500 gives 0 + 800*(500/1000) = 400.
			localTouchX = borderWidth + viewWidth*(touchX/render.surfaceWidth);
			localTouchY = borderHeight + viewHeight*(touchY/render.surfaceHeight);
			touchClick = true;
		}
		return true;
	}

	public void insertNewGameObjects() {
		if (newGameObjects.isEmpty()) return;
		gameObjects.addAll(newGameObjects);
		newGameObjects.clear();
		// The sort is stable, so objects of one order keep the order they were made in.
		Collections.sort(gameObjects, new Comparator<GameObject>() {
			public int compare(GameObject a, GameObject b) {
				return Integer.compare(a.order, b.order);
			}
		});
	}

	public void removeDeletedGameObjects() {
		// Removing from newGameObjects as well drops an object that was shut down before it joined
		// the scene.
		gameObjects.removeAll(removedGameObjects);
		newGameObjects.removeAll(removedGameObjects);
		removedGameObjects.clear();
	}

	public Texture GetTextureByRes(int res) {
		Texture t = idTextures.get(res);
		// The first request decodes and uploads the resource, and later requests for the same id
		// return this same Texture.
		if (t == null) {
			t = new Texture(BitmapFactory.decodeStream(getResources().openRawResource(res)));
			idTextures.put(res, t);
		}
		return t;
	}

	/** A new GL context has lost every texture, so each is uploaded again. */
	public void LoadRes() {
		for (Texture t : idTextures.values()) t.Load();
		engineActivity.onLoadResourse();
	}

	public void playMusic(int res) {
		releaseMusic();
		music = MediaPlayer.create(getContext(), res);
		// create returns null when the resource can't be played, and then no music is set.
		if (music == null) return;
		music.setLooping(true);
		music.start();
	}

	public void pauseMusic() {
		if (music != null) music.pause();
	}

	public void resumeMusic() {
		if (music != null) music.start();
	}

	public void stopMusic() {
		releaseMusic();
	}

	public void releaseMusic() {
		if (music != null) music.release();
		// Clearing the field turns the pause and resume calls into no-ops until music is played
		// again.
		music = null;
	}

	public void playSound(int res) {
		Integer id = sounds.get(res);
		// The pool id from load is stored, so later calls play the sound without loading it again.
		if (id == null) sounds.put(res, soundPool.load(getContext(), res, 1));
		else soundPool.play(id, 1, 1, 0, 0, 1);
	}

	public void soundPool_autoPause() {
		soundPool.autoPause();
	}

	public void soundPool_autoResume() {
		soundPool.autoResume();
	}

	public void soundPool_release() {
		soundPool.release();
	}
}
