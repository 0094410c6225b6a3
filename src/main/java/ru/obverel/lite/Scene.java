package ru.obverel.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

/**
 * The current level: its name is kept in the stats, and a change takes effect at the start of
 * the next frame with a short fade from black.
 */
public class Scene {
	private SharedPreferences stats;
	private String currentLvl;
	private boolean changeLvl;
	private float changer;

	public Scene(Context context) {
		stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
		currentLvl = stats.getString("level", "LEVEL_10");
	}

	public void SetCurrentLvl(String lvl) {
		currentLvl = lvl;
	}

	public void writeStats() {
		stats.edit().putString("level", currentLvl).commit();
	}

	public void LoadCurrentLvl() {
		changeLvl = true;
	}

	public void ChkChangeScene() {
		if (!changeLvl) return;
		changeLvl = false;
		Exit();
		changer = 1;
		EngineActivity.engine.engineActivity.onLoadLvl(currentLvl);
	}

	/** Takes every object out of the scene. */
	public void Exit() {
		Engine e = EngineActivity.engine;
		for (GameObject go : e.gameObjects) go.shutdown();
		for (GameObject go : e.newGameObjects) go.shutdown();
		e.render.firstUpdateObj = null;
	}

	public void DrawChanger() {
		if (changer <= 0) return;
		Engine e = EngineActivity.engine;
		e.gameObjectsRB.AddRect(e.borderWidth, e.borderHeight, e.viewWidth, e.viewHeight, 1, 1, 1, changer);
		// No texture is bound, and GL samples that as opaque black.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		e.gameObjectsRB.DrawRect(0);
		e.gameObjectsRB.ClearRect();
		changer -= 0.05f;
	}
}
