/*
 * Runs a level in which the player's hero and two followers, zhena and child, must each reach a
 * Sosiska before the level can end. The constructor places all four characters at fixed x
 * positions and gives them their textures. touch makes any of the three characters near a tap
 * jump. enterFrame runs the base update, fades out the intro text, then picks a phase from the
 * inSosiska flags of the hero, then zhena, then child. Until each character is in, the speeds of
 * the later characters and the Sosiska come from the one still running; once all three are in, the
 * level finishes once and shows rate and next buttons.
 */
package ru.dramedex.fullversion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ru.obverel.lite.ButtonListener;
import ru.obverel.lite.EngineActivity;
import ru.obverel.lite.GameText;
import ru.obverel.lite.TextButton;

public class Hero1 extends Hero {
	/**
	 * Guards the end-of-level block, so the stats, the sound, the text and the buttons are created
	 * only once.
	 */
	private boolean endlevel = false;
	/**
	 * Number of enterFrame calls the intro text stays before it starts to fade; it drops by one
	 * each frame.
	 */
	private int countshowinfo = 250;
	/**
	 * Stays null until the level ends; the fade-in checks in enterFrame rely on this.
	 */
	private TextButton btnRate = null;
	private TextButton btnNext = null;
	
	public Sosiska sosiska;
	public Hero zhena;
	public Hero child;
	
	private GameText info = new GameText(5, 
			EngineActivity.engine.sceneWidth / 2, 
			EngineActivity.engine.borderHeight + 60, 
			EngineActivity.engine.render.context.getString(R.string.level_infoboss1), 8000, 4); // последнее число - лучше заранее узнать количество строк
	
	public Hero1() {
		info.centerX = true;
		info.g = 0.2f;
		info.b = 0.2f;
		
		heroX = 220;
		
		setCamera = false;
		autoJump = false;
		tex_stopsos = EngineActivity.GetTexture(R.raw.stop_sosiska);
		sosiskapos = 88;
		stopPosY = 0;
		
		sosiska = new Sosiska();
		sosiska.tex_run = EngineActivity.GetTexture(R.raw.sosiska);
		sosiska.tex_galop = EngineActivity.GetTexture(R.raw.sosiska);
		sosiska.tex_flydown = EngineActivity.GetTexture(R.raw.sosiska);
		sosiska.setCamera = false;
		sosiska.heroX = 520;
		sosiska.runCorrectY = 10;
		sosiska.manualSpeed = true;
		sosiska.autoJump = true;
		
		zhena = new Hero();
		zhena.tex_run = EngineActivity.GetTexture(R.raw.wife_run);
		zhena.tex_galop = EngineActivity.GetTexture(R.raw.wife_run);
		zhena.tex_flydown = EngineActivity.GetTexture(R.raw.wife_run);
		zhena.tex_stopsos = EngineActivity.GetTexture(R.raw.stop_sosiska2);
		zhena.setCamera = false;
		zhena.heroX = 130;
		zhena.runCorrectY = -23;
		zhena.manualSpeed = true;
		zhena.autoJump = false;
		zhena.sosiskapos = 128;
		zhena.stopPosY = -15;
		
		child = new Hero();
		child.tex_run = EngineActivity.GetTexture(R.raw.child_run);
		child.tex_galop = EngineActivity.GetTexture(R.raw.child_run);
		child.tex_flydown = EngineActivity.GetTexture(R.raw.child_run);
		child.tex_stopsos = EngineActivity.GetTexture(R.raw.stop_sosiska3);
		child.setCamera = true;
		child.heroX = 10;
		child.runCorrectY = 10;
		child.manualSpeed = true;
		child.cam_sdvigX = 60;
		child.autoJump = false;
		child.sosiskapos = 193;
		child.stopPosY = 28;
		
		EngineActivity.engine.render.firstUpdateObj = this;
	}
	
	private double distance(float x1, float y1, float x2, float y2) // Возвращает растояние между двумя точками (x1, y1) и (x2, y2) в случайной СК
	{
	    return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}
	
    @Override
    public void touch() {
    	// Each distance runs from a character's box centre to the touch point. The checks are
    	// independent, so one tap near overlapping characters can make two or three of them jump.
    	float dsthero = (float)distance(position.x + width / 2, position.y + height / 2, 
    			EngineActivity.engine.localTouchX, EngineActivity.engine.localTouchY);
    	
    	float dstzhena = (float)distance(zhena.position.x + zhena.width / 2, zhena.position.y + zhena.height / 2, 
    			EngineActivity.engine.localTouchX, EngineActivity.engine.localTouchY);
    	
    	float dstchild = (float)distance(child.position.x + child.width / 2, child.position.y + child.height / 2, 
    			EngineActivity.engine.localTouchX, EngineActivity.engine.localTouchY);
    	
    	if (dsthero < 70)
    		jump_hero(12, false);
    	
    	if (dstzhena < 70)
    			zhena.jump_hero(12, false);
    	
    	if (dstchild < 70)
			child.jump_hero(12, false);
    }
	
	@Override
	public void enterFrame(float dt) {
		super.enterFrame(dt);
		
		// The counter keeps going below zero. Setting info to null after shutdown stops the fade
		// for good.
		countshowinfo--;
		if (countshowinfo < 0 && info != null) {
			info.a -= 0.05f;
			if (info.a < 0) {
				info.a = 0;
				info.shutdown();
				info = null;
			}	
		}
		
		// The thresholds grow per character: 88 for the hero, 143 for zhena and 208 for child,
		// each measured from its heroX/heroY to the Sosiska's.
		if (!inSosiska && distance(heroX, heroY, 
				sosiska.heroX, sosiska.heroY) < 88)
			inSosiska = true;
		
		if (!zhena.inSosiska && distance(zhena.heroX, zhena.heroY, 
				sosiska.heroX, sosiska.heroY) < (88 + 55))
			zhena.inSosiska = true;
		
		if (!child.inSosiska && distance(child.heroX, child.heroY, 
				sosiska.heroX, sosiska.heroY) < (88 + 55 + 65))
			child.inSosiska = true;
		
		if (!inSosiska) {
			child.manualSpeedVal = spdX + spdV2X - 0.1f;
			zhena.manualSpeedVal = spdX + spdV2X - 0.05f;
			sosiska.manualSpeedVal = child.manualSpeedVal;
		}		
		
		// Phase two: zhena stops using a manual speed, child follows zhena's speed minus 0.1, and
		// the Sosiska runs 0.5 slower than child.
		if (inSosiska && !zhena.inSosiska) {
			child.manualSpeedVal = zhena.spdX + zhena.spdV2X - 0.1f;
			zhena.manualSpeed = false; 
			sosiska.manualSpeedVal = child.manualSpeedVal - 0.5f;
		}
		
		// Phase three: child moves on its own and the Sosiska is held 2 below child's speed.
		if (inSosiska && zhena.inSosiska && !child.inSosiska) {
			child.manualSpeed = false;
			sosiska.manualSpeedVal = child.spdX + child.spdV2X - 2;
		}
		
		// With all three in, none of the earlier phases run, so only the braking below changes the
		// Sosiska speed. The end sequence waits until that speed drops under 1; starting from 3.0
		// at 0.02 per frame, this takes about 100 frames.
		if (inSosiska && zhena.inSosiska && child.inSosiska) { // все трое в сосиске - завершаем уровень
			if (!endlevel && sosiska.manualSpeedVal < 1) {
				EngineActivity.engine.stopMusic();
				
				endlevel = true;
				
			    // The next level is chosen by package name. Any other package leaves the current
			    // level unchanged before writeStats.
			    if (EngineActivity.engine.render.context.getApplicationInfo().packageName.equals("ru.dramedex.demoversion"))
			        EngineActivity.engine.scene.SetCurrentLvl("MOON_RIVER");
			    
			    if (EngineActivity.engine.render.context.getApplicationInfo().packageName.equals("ru.dramedex.fullversion"))
			        EngineActivity.engine.scene.SetCurrentLvl("LEVEL_11");
			    
			    EngineActivity.engine.scene.writeStats();
			    
			    FlashText txt = new FlashText(0, 400, 140, 
			    		EngineActivity.engine.render.context.getString(R.string.levelcomplete), 710, 120, 1);				
				txt.scale = 1f;
				txt.centerX = true;
				txt.centerY = true;
				
				EngineActivity.engine.playSound(R.raw.gamewin);
				
				// The x value centres the button texture on the scene. Both buttons start fully
				// transparent and fade in below.
				btnRate = new TextButton(R.raw.button3, 
						(EngineActivity.engine.sceneWidth / 2) - (EngineActivity.engine.GetTextureByRes(R.raw.button3).width / 2), 
						320, 990000, 
						EngineActivity.engine.render.context.getString(R.string.btn_voit));
				btnRate.colorA = 0;
				btnRate.setListener(new ButtonListener() {
					
					@Override
					public void onClick() {
						String appName = EngineActivity.engine.render.context.getApplicationInfo().packageName;
						try {
							// The market scheme is tried first. If no app handles it,
							// ActivityNotFoundException opens the web store page with the same
							// package id.
							EngineActivity.engine.engineActivity.startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("market://details?id=" + appName)));
						} catch (ActivityNotFoundException anfe) {
							EngineActivity.engine.engineActivity.startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
						}
					}
				});
					
				btnNext = new TextButton(R.raw.button3, 
						(EngineActivity.engine.sceneWidth / 2) - (EngineActivity.engine.GetTextureByRes(R.raw.button3).width / 2), 
						390, 990000, 
						EngineActivity.engine.render.context.getString(R.string.btn_next));
				btnNext.colorA = 0;
				btnNext.setListener(new ButtonListener() {
					
					@Override
					public void onClick() {
						EngineActivity.engine.scene.LoadCurrentLvl();
					}
				});
			}
			
			// Alpha rises by 0.05 per frame and is capped at 1, so a button starting at 0 is
			// opaque after 20 frames.
			if (btnRate != null) {
				btnRate.colorA += 0.05f;
				if (btnRate.colorA > 1)
					btnRate.colorA = 1;
			}
			
			if (btnNext != null) {
				btnNext.colorA += 0.05f;
				if (btnNext.colorA > 1)
					btnNext.colorA = 1;
			}
			
			// плавно тормозим сосиску до остановки
			child.cam_sdvigX = 200;
			// Clamped at zero so the speed never turns negative; braking keeps running every frame
			// after the level ends.
			sosiska.manualSpeedVal -= 0.02f;
			if (sosiska.manualSpeedVal < 0)
				sosiska.manualSpeedVal = 0;
		}
	}
	
}
