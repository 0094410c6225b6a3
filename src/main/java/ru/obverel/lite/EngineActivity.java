/*
 * Hosts the engine's GL view full-screen, optionally with a banner ad over it, and drives
 * rendering from the UI thread. onCreate builds the static engine, layout, ad and accelerometer.
 * After that, reqRend re-posts itself at a fixed rate while RPause is false. The lifecycle
 * callbacks pause and resume rendering, sensor input and audio together. Accelerometer readings
 * are remapped to the display rotation into the static adjustedValues array, which other code
 * reads.
 */
package ru.obverel.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class EngineActivity extends Activity implements  SensorEventListener {
	 
	/**
	 * Read only when the engine is constructed in onCreate, so a subclass must set these before
	 * calling super.onCreate.
	 */
	protected int sceneWidth;
	protected int sceneHeight;
	
	/**
	 * Static so that Render and other classes reach the single engine through
	 * EngineActivity.engine; it is null after onDestroy.
	 */
	public static Engine engine;
 	
	private Handler handler;
    private AdView adView = null;
    /**
     * Set by onPause and onStop and cleared by onResume; reqRend stops rescheduling itself while
     * it is true.
     */
    private Boolean RPause = false;
	
    private SensorManager sensorManager;
    private Sensor accelerometer;
    
    public void onLoadResourse() {}
    /**
     * Called once by Render.onDrawFrame on the GL thread, on the first frame drawn.
     */
    public void onInitData() {}
    /** Builds the named level; called by the scene on a level change. */
    public void onLoadLvl(String lvl) {}
    
    /**
     * Overwritten on every sensor event; x and y are in display orientation, and z is passed
     * through unchanged.
     */
    public static float[] adjustedValues = {0,0,0};
    private int rotation;
    
    public static Texture GetTexture(int resource) {
    	return engine.GetTextureByRes(resource);
    }

    /**
     * Target frame rate; integer division gives a post delay of 1000/45 = 22 ms.
     */
    private int FPS = 45; 
    private final Runnable mDrawRunnable = new Runnable() {
        public void run() {
        	reqRend();
        }
    };
    @SuppressLint({ "HandlerLeak", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        engine = new Engine(getApplication(), this, sceneWidth, sceneHeight);
        // Keeping the EGL context across pause is only requested on API levels that support it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
           engine.setPreserveEGLContextOnPause(true);
        } 
    	engine.InitEngine();

        
    	
       	// Created on the UI thread, so showAD and hideAD can be called from the GL thread and the
       	// visibility change still runs on the UI thread; msg.obj must be an Integer View
       	// visibility constant.
       	handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg)
            {
    			if (adView!=null) { 
           			int visibility = ((Integer) msg.obj);
        			adView.setVisibility(visibility);
        			Log.v("345","handleMessage:"+visibility);
    			}
            }
    	};
    	
        String packageName = getApplication().getApplicationInfo().packageName;
        // The ad view exists only when the package name matches this value; otherwise every ad
        // path below is skipped.
        if (packageName.equals( "ru.dramedex.demoversion")) {
        	adView = new AdView(this, AdSize.BANNER,  "YOUR_AD_UNIT_ID");
        }
         
		RelativeLayout mainlay = new RelativeLayout(this);
		mainlay.addView(engine);
		if (adView!=null) mainlay.addView(adView);
        setContentView(mainlay);

    	if (adView!=null) {
            AdRequest adRequest = new AdRequest();
            adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        	adView.loadAd(adRequest);
        	
        	// The ad is loaded up front but stays hidden until showAD is called.
        	adView.setVisibility(View.GONE);    		
    	}

    	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	Display display = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// Read once, so index into axisSwap stays fixed for the activity's life; getRotation
    	// returns 0 to 3.
    	rotation = display.getRotation();
    }
    
    /**
     * Removing the pending callback first keeps only one draw runnable queued, even when onResume
     * calls this while a post is pending.
     */
    void reqRend() {
       	this.handler.removeCallbacks(mDrawRunnable);
       	if (!RPause) {
       		handler.postDelayed(mDrawRunnable, 1000/FPS);
       		engine.requestRender();
       	}
    }
    
    public void showAD() {
		Message msg = new Message();
	  	msg.obj = View.VISIBLE;
    	handler.sendMessage(msg);
    }

    public void hideAD() {
		Message msg = new Message();
	  	msg.obj = View.GONE;
    	handler.sendMessage(msg);
    }

	protected void onPause() {
		super.onPause();
		engine.onPause();
		RPause = true;
	    sensorManager.unregisterListener(this, accelerometer);		
		engine.pauseMusic();
		engine.soundPool_autoPause();
	}
	protected void onResume() {
		super.onResume();
		engine.onResume();
		RPause = false;
		reqRend();
	    sensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_GAME);
		engine.resumeMusic();
		engine.soundPool_autoResume();
	} 
	protected void onStop() {
		super.onStop();
		engine.onPause();
		RPause = true;
	    sensorManager.unregisterListener(this, accelerometer);
		engine.pauseMusic();
		engine.soundPool_autoPause();
	} 
	
	/**
	 * Tears down the scene, drops the engine's object lists and audio, then ends the whole process
	 * with System.exit.
	 */
	protected void onDestroy() {
		if (adView!=null) adView.destroy();
		engine.scene.Exit();
		engine.gameObjects=null;
		engine.newGameObjects=null;
		engine.removedGameObjects=null;
		engine.idTextures=null;
		engine.gameObjectsRB=null;
		
		engine.soundPool_release();
		engine.releaseMusic();
	    engine = null;
		moveTaskToBack(true);
	    super.onDestroy();
	    System.exit(0);
	}
	

	
	   /**
	    * Per rotation: signs for x and y, then the source indexes for x and y; for ROTATION_90, x
	    * = -values[1] and y = -values[0].
	    */
	   private final int[][] axisSwap = {
		     {  1,  -1,  0,  1 },     // ROTATION_0
		     {  -1,  -1,  1,  0 },     // ROTATION_90
		     {  -1,   1,  0,  1 },     // ROTATION_180
		     {  1,   1,  1,  0 } };   // ROTATION_270
	
	   public void adjustAccelOrientation(int rotation, float[] values) {
			 int[] as = axisSwap[rotation];
			 adjustedValues[0] = as[0] * values[as[2]];	
			 adjustedValues[1] = as[1] * values[as[3]];	
			 adjustedValues[2] = values[2];	
	   }	
	    
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
 		}

		@Override
		public void onSensorChanged(SensorEvent event) {
 		     adjustAccelOrientation(rotation,event.values);
		}

}
