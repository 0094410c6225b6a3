package ru.dramedex.fullversion;

import android.os.Bundle;

import ru.obverel.lite.EngineActivity;

/** The launcher: an 800x480 scene that starts at the saved level. */
public class MainActivity extends EngineActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sceneWidth = 800;
		sceneHeight = 480;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onInitData() {
		engine.scene.LoadCurrentLvl();
	}

	@Override
	public void onLoadLvl(String lvl) {
		if (lvl.equals("LEVEL_10")) {
			new Hero1();
			engine.playMusic(R.raw.music_boss1);
		}
	}
}
