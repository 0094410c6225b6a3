/*
 * Implements the GLSurfaceView renderer for the engine, working on the static
 * EngineActivity.engine. onSurfaceCreated compiles the one textured shader program, looks up its
 * inputs and loads resources. onSurfaceChanged sets a pixel-space projection and fits the scene to
 * the surface. Each onDrawFrame then runs UpdateGame, which applies list changes, steps objects
 * and dispatches touches, and RenderGame, which draws objects in list order and batches them by
 * texture. An optional world rotation spins the scene and tints it.
 */
package ru.obverel.lite;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Render implements GLSurfaceView.Renderer {
	
	
	private final String VertexShader =
	  "uniform mat4 uMVPMatrix;\n" +
	  "attribute vec4 aPosition;\n" +
	  "attribute vec2 aTextureCoord;\n" +
	  "varying vec2 vTextureCoord;\n" +
	  "attribute float aAlpha;\n" +
	  "varying float vAlpha; \n" +
	  "attribute vec4 aColor;\n" +
	  "varying vec4 vColor; \n" +
	  "void main() {\n" +
	  "  gl_Position = uMVPMatrix * aPosition;\n" +
	  "  vTextureCoord = aTextureCoord;\n" +
	  "  vAlpha = aAlpha;\n" +
	  "  vColor = aColor;\n" +
	  "}\n";

	private final String FragmentShader =
	  "precision mediump float;\n" +
	  "varying vec2 vTextureCoord;\n" +
	  "varying float vAlpha; \n" +
	  "varying vec4 vColor; \n" +
	  "uniform sampler2D sTexture;\n" +
	  "void main() {\n" +
	  "  gl_FragColor = texture2D(sTexture, vTextureCoord)*vColor*vAlpha;\n" +
	  "}\n";
	
	/**
	 * Stays 0 if shader creation fails, in which case onSurfaceCreated returns before any handle
	 * or resource is set.
	 */
	public int Program;
	public int PositionHandle;
	public int TextureHandle;
	public int ColorHandle;
	public int AlphaHandle;
	public int MVPMatrixHandle;

	private float[] MVPMatrix = new float[16];
	private float[] ProjMatrix = new float[16];
	private float[] ViewMatrix = new float[16];
	private float[] WorldMatrix = new float[16];
	
	/**
	 * When set, this object's enterFrame runs before every other object's in each update.
	 */
	public GameObject firstUpdateObj;	
	
	public Context context = null;

	public float surfaceWidth; 
	public float surfaceHeight;
	public float scaleSceneX;
	public float scaleSceneY;

	public float viewangle;
	public float infoval1;

	public boolean rotateworld;
	private int rotateworldlife;

	/**
	 * rotatetime counts frames, because RenderGame decrements it once per frame.
	 */
	public void startrotateworld(int rotatetime) {
		rotateworld = true;
		rotateworldlife = rotatetime;
	}
	
	public float world_r, world_g, world_b;
	
	public Render(Context context) {
		this.context = context;
	}
	
	public void UpdateGame(float chktime) {
		Engine e = EngineActivity.engine;
		
		// Scene changes and pending removals and insertions are applied before the loops, so the
		// loops below see a settled list.
		e.scene.ChkChangeScene();
		e.removeDeletedGameObjects();
		e.insertNewGameObjects();

		if (firstUpdateObj != null) {
			firstUpdateObj.enterFrame(chktime);
			// firstUpdateObj is skipped here because it has already been stepped above.
			for (GameObject go : e.gameObjects)
				if (go.inuse) if (go != firstUpdateObj) go.enterFrame(chktime);
		}
		else
			for (GameObject go : e.gameObjects)
				if (go.inuse) go.enterFrame(chktime);

		// A touch is consumed once; click fires only when the touch lies strictly inside the
		// object's rectangle.
		if (e.touchClick) {
			e.touchClick = false;
			for (GameObject go : e.gameObjects) {
			
					if (go.inuse)
					if (e.localTouchX>go.position.x)
					if (e.localTouchX<go.position.x+go.width)
					if (e.localTouchY>go.position.y)
					if (e.localTouchY<go.position.y+go.height)
					
					go.click();
					
					// every object is notified of the touch, in use or not
					go.screenTouch();
				
			}
		};
	}
	
	public void RenderGame(GL10 gl, float chktime) {
		Engine e = EngineActivity.engine;

		GLES20.glClearColor(0.95f, 0.95f, 0.95f, 1.0f);
	    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		
		GLES20.glUseProgram(Program);

		Matrix.setIdentityM(WorldMatrix, 0);
		Matrix.scaleM(  WorldMatrix, 0, scaleSceneX, scaleSceneY, 1);
		// Shifts by the cropped margins so scene point (borderWidth, borderHeight) lands at the
		// surface's top-left corner.
		Matrix.translateM(WorldMatrix, 0, -e.borderWidth, -e.borderHeight, 0);

		if (rotateworld) {
			rotateworldlife--;
			// The angle advances one degree per frame; once rotateworldlife goes negative,
			// rotation stops on the next frame above 358, snapping back to 0.
			viewangle += 1; 
			if (viewangle>360) viewangle -= 360;

			if (rotateworldlife<0)
			if (viewangle>358) { viewangle = 0; rotateworld = false; }
			
			// The three channels use sine phases a third of a turn apart, each ranging from 0.6 to
			// 1.6.
			world_r = (float)(Math.sin(-viewangle/20)*0.5f + 1.1f);
			world_g = (float)(Math.sin(-viewangle/20 + 2.09f)*0.5f + 1.1f);
			world_b = (float)(Math.sin(-viewangle/20 + 4.18f)*0.5f + 1.1f);

			// Translating to the scene centre, rotating about z and translating back spins the
			// world around its middle.
			Matrix.translateM(WorldMatrix, 0, e.sceneWidth/2, e.sceneHeight/2, 0.0f);
			Matrix.rotateM(WorldMatrix, 0, viewangle, 0.0f, 0.0f, 1.0f);
			Matrix.translateM(WorldMatrix, 0, -e.sceneWidth/2, -e.sceneHeight/2, 0.0f);
		}
		Matrix.multiplyMM(MVPMatrix, 0, ViewMatrix, 0, WorldMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ProjMatrix, 0, MVPMatrix, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, MVPMatrix , 0);


		e.countDraw = 0;
		e.countDrawArray = 0;
		int countobj = e.gameObjects.size();

		for (int k = 0; k < countobj; k++) {
			GameObject go = e.gameObjects.get(k);
			GameObject nextGo = null;
			if (k < countobj-1) nextGo = e.gameObjects.get(k+1);
		
			if (rotateworld) {
				if (go.inuse) if (go.chkVisible(500)) go.draw();
			} else { 
				if (go.inuse) if (go.chkVisible(0)) go.draw();
			}

			// Consecutive objects that share a texture id form one batch; the batch is drawn with
			// the current object's blend mode and cleared when the texture changes or the list
			// ends, so list order sets the number of draw calls.
			if (nextGo == null
			|| go.texture.id != nextGo.texture.id) {

			      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, go.texture.id);
			     e.gameObjectsRB.DrawRect(go.blendmode);
			     e.gameObjectsRB.ClearRect();
			}
			
		}; //for
		
		
		// ресует смену сцен
		e.scene.DrawChanger();
		// Resets the uniform to a plain view-projection with no scene scale or offset.
		Matrix.setIdentityM(WorldMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ViewMatrix, 0, WorldMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ProjMatrix, 0, MVPMatrix, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, MVPMatrix , 0);

	}

	
	private long lastTimeFPScounter;
	private int countFPS; 
	private int FPS; 
	
	public void onDrawFrame(GL10 gl) {
		Engine e = EngineActivity.engine;
		// initdata makes onInitData run only on the first frame, on the GL thread.
		if (!e.initdata) {
			e.initdata = true;
			e.engineActivity.onInitData();
		};
		
		// Counts frames in windows of just over one second and logs the count.
		if (System.currentTimeMillis()-lastTimeFPScounter>1000) {
			lastTimeFPScounter = System.currentTimeMillis();
			FPS = countFPS;
			countFPS = 0;
			Log.v("345", " fps="+FPS);
		};
		countFPS++;
		
		
		// A fixed step of 1 is passed regardless of real elapsed time, so game speed follows frame
		// rate.
		UpdateGame(1);
		RenderGame(gl, 1);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Engine e = EngineActivity.engine;

		GLES20.glViewport(0, 0, width, height);
		// The eye sits at z=1 looking at the origin, so z=0 geometry falls inside the near and far
		// planes of 1 and 2.
		Matrix.setLookAtM(ViewMatrix,  0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
		// Top is 0 and bottom is height, so y grows downward in pixel units.
		Matrix.orthoM(ProjMatrix, 0, 0, width, height, 0, 1, 2);
		
		surfaceWidth = width;
		surfaceHeight = height;
		scaleSceneX = (float)width / e.sceneWidth;
		scaleSceneY = (float)height / e.sceneHeight;
		e.viewWidth = e.sceneWidth;
		e.viewHeight = e.sceneHeight;
		e.borderWidth = 0;
		e.borderHeight = 0;
		 
		// The larger scale wins and the excess is cropped evenly on the other axis. Example: scene
		// 400x300 on a 1000x600 surface gives scales 2.5 and 2, so borderHeight = (300-240)/2 =
		// 30, viewHeight = 240, and both scales become 2.5.
		if (scaleSceneX<scaleSceneY) {
			e.borderWidth = (int) (width/scaleSceneX -width/scaleSceneY)/2; 
			e.viewWidth -=  e.borderWidth*2;
			scaleSceneX = scaleSceneY;
		}
		if (scaleSceneY<scaleSceneX) {
			e.borderHeight = (int) (height/scaleSceneY-height/scaleSceneX)/2; 
			e.viewHeight -=  e.borderHeight*2;
			scaleSceneY = scaleSceneX;
		} 

		// Re-maps the last touch into scene units with the new borders; with the example above,
		// touchY 300 gives 30 + 240*0.5 = 150.
		e.localTouchX = e.borderWidth + e.viewWidth*(e.touchX/e.render.surfaceWidth);
		e.localTouchY = e.borderHeight + e.viewHeight*(e.touchY/e.render.surfaceHeight);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Program = createProgram(VertexShader, FragmentShader);
		if (Program == 0) return;

		PositionHandle = GLES20.glGetAttribLocation(Program, "aPosition");
		if (PositionHandle == -1) throw new RuntimeException("Could not get attrib location for aPosition");
		TextureHandle = GLES20.glGetAttribLocation(Program, "aTextureCoord");
		if (TextureHandle == -1) throw new RuntimeException("Could not get attrib location for aTextureCoord");
		ColorHandle = GLES20.glGetAttribLocation(Program, "aColor");
		if (ColorHandle == -1) throw new RuntimeException("Could not get attrib location for ColorHandle");
		AlphaHandle = GLES20.glGetAttribLocation(Program, "aAlpha");
		if (AlphaHandle == -1) throw new RuntimeException("Could not get attrib location for AlphaHandle");
		
		MVPMatrixHandle = GLES20.glGetUniformLocation(Program, "uMVPMatrix");
		if (MVPMatrixHandle == -1) throw new RuntimeException("Could not get attrib location for uMVPMatrix");

		firstUpdateObj = null;

		rotateworld = false;
		viewangle = 0;
		// Runs on every surface creation, after the program and handles exist.
		EngineActivity.engine.LoadRes(); 
		lastTimeFPScounter=System.currentTimeMillis();
	}


	/**
	 * Returns 0 when the shader cannot be created or fails to compile; a failed shader is deleted
	 * first.
	 */
	private int loadShader(int shaderType, String source) {
	    int shader = GLES20.glCreateShader(shaderType);
	    if (shader!=0) {
	        GLES20.glShaderSource(shader, source);
	        GLES20.glCompileShader(shader);
	        int[] compiled = new int[1];
	        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
	        if (compiled[0] == 0) {
	            GLES20.glDeleteShader(shader);
	            shader = 0;
	        }
	    }
	    return shader;
	}

	/**
	 * Returns 0 if either shader or the program object cannot be created.
	 */
	private int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader==0) return 0;

		int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (pixelShader==0) return 0;

		int program = GLES20.glCreateProgram();
		if (program==0) return 0;

		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, pixelShader);
		GLES20.glLinkProgram(program);
		return program;
	    }

}
