package ru.obverel.lite;

import android.graphics.PointF;

/**
 * Anything in the scene. A new object waits in newGameObjects and joins gameObjects, by order,
 * at the next frame; shutdown takes it out the same way.
 */
public class GameObject {
	public PointF position = new PointF();
	public float width, height;
	public float r = 1, g = 1, b = 1, a = 1;
	public boolean inuse = true;
	public Texture texture;
	public int blendmode;
	/** Lower orders are drawn first. */
	public int order;

	public GameObject() {
		EngineActivity.engine.newGameObjects.add(this);
	}

	public void enterFrame(float dt) {}

	public void click() {}

	public void screenTouch() {}

	public void shutdown() {
		inuse = false;
		EngineActivity.engine.removedGameObjects.add(this);
	}

	/** Whether the rectangle meets the view widened by margin on every side. */
	public boolean chkVisible(float margin) {
		Engine e = EngineActivity.engine;
		return position.x + width > e.borderWidth - margin && position.x < e.borderWidth + e.viewWidth + margin
			&& position.y + height > e.borderHeight - margin && position.y < e.borderHeight + e.viewHeight + margin;
	}

	public void draw() {
		Render rn = EngineActivity.engine.render;
		boolean w = rn.rotateworld;
		EngineActivity.engine.gameObjectsRB.AddRect(position.x, position.y, width, height,
			w ? r*rn.world_r : r, w ? g*rn.world_g : g, w ? b*rn.world_b : b, a);
	}
}
