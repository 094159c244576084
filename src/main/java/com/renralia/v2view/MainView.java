/*
 * A SurfaceView that runs the game on its own render thread, steered by an integer game mode.
 * surfaceCreated sets the static running flag and starts the thread. Each pass of run where
 * gra.lock() returns false dispatches on the mode and then unlocks: 5 plays the script and draws
 * the game or a menu, 6 posts a progress task to the UI thread and moves to 7, 7 clears the
 * screen, and 15 opens the error screen. Touch events on the UI thread and auto-advance logic in
 * the loop both set a pending select key, which getKey consumes once per frame. State is shared
 * through static fields of ApiScriptGameData, ApiGameData and ApiMenuData.
 */
package com.renralia.v2view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.renralia.activity.VLViewV2PlayActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.v2api.ApiDispLayoutMgr;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;

/**
 * Main View
 *
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	
	// Key states
	private static final int KEY_NOPUSH			= 0;
	/**
	 * Values held in each key slot; only the KEY_SELECT slot is read or written here.
	 */
	private static final int KEY_PUSH			= 1;
	
	private static final int KEY_SELECT			= 0;
	
	private static final int MAX_KEY			= 10;
	
	public Thread th;
	public FrameLayout frameLayout;
	
	public ViewGameProgress gameProgressObj;
	private ViewGame gameViewObj;
	
	private int gameMode;
	private int menuMode;
	
	// Thread timing control
	private static final int	SLEEP			= 16;
	/**
	 * Time of the end of the last mode-5 frame. Starting at 0 lets the first busy-wait exit at
	 * once.
	 */
	private long in_time;
	private long out_time;
	
	/**
	 * Static loop condition for run. It is cleared by surfaceDestroyed, by mode 15 and by the
	 * catch in run, and it is shared by every instance.
	 */
	public static boolean thread;
		
	private int key[] = new int[MAX_KEY];
	/**
	 * Cleared on each ACTION_DOWN; ACTION_UP handles choice taps only while it is false.
	 */
	private boolean onFlickSelectFlag = false;
	
	/**
	 * The touch position relative to the drawing origin gra.dispbscx/dispbscy, kept from the down
	 * event to the up event.
	 */
	private int px;
	private int py;
	
	public int width;
	public int height;
	
	public final Handler mHandler = new Handler();
	public VLViewV2PlayActivity activity;
	public ApiGraphics gra;
	public Matrix matrix;
	
	/**
	 * The last message passed to logD, so that repeats in a row are logged only once.
	 */
	private static String beforeLog = "";
	
	public MainView(VLViewV2PlayActivity a){
		super(a);
		activity = a;
		
		thread = true;
		
		// Register for surface callbacks
		getHolder().addCallback(this);
		getHolder().setFixedSize(getWidth(), getHeight());
		
		gra = new ApiGraphics(a, getHolder());
	}
	
	/**
	 * This layout constructor sets neither activity nor gra, which run, onTouchEvent and
	 * startThread use.
	 */
	public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.width = width;
    	this.height = height;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// Each surface creation starts a new render thread. The game objects are reused through
    	// startThread's null checks.
    	width = getWidth();
    	height = getHeight();
    	
    	ApiDispLayoutMgr.surfaceCreated(holder);
    	
    	thread = true;
    	startThread();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Clearing the flag ends the loop, and join waits for the thread to finish. The join is
    	// skipped when called on the render thread itself, which could not wait for itself, and an
    	// interrupt is re-flagged on the caller.
    	thread = false;
    	Thread t = th;
    	if (t != null && t != Thread.currentThread()) {
    		try {
    			t.join();
    		} catch (InterruptedException e) {
    			Thread.currentThread().interrupt();
    		}
    	}
    }
	
    public void setMenuMode(int menuMode) {
    	this.menuMode = menuMode;
    }
    
    public int getMenuMode() {
    	return menuMode;
    }
    
	@Override
	public void run() {
		logD("MainView run");
		try{
			while(thread) {
				if (!gra.lock()) {
					logD("MainView gameMode : " + gameMode);
			    	try {
			    		switch (gameMode){	//get next mode
				    		// Game main processing
				    		case 5 :
				    			ApiMediaMgr.stopMenuModeBGM();
				    			
				    			// Auto-advance. A nonzero noStopFlag forces auto-skip, which
				    			// presses select every frame. Otherwise, with text throw on at
				    			// speeds 0–2, msg_next_time counts down once per frame and presses
				    			// select when it is already zero, then reloads from msgTime. With
				    			// a msgTime of 30, that is one press every 31 frames.
				    			if (!ViewGame.isAboutGameStatus(268)) {
				    				if (ApiGameData.noStopFlag != 0) {
				    					ApiScriptGameData.autoSkipFlag = true;
				    				}
				    				
				    				if (true == ApiScriptGameData.autoSkipFlag) {
				    					key[KEY_SELECT] = KEY_PUSH;
				    				} else if (true == ApiGameData.throwTextFlg) {
				    					if ((0 == ApiGameData.optionMsgSpeed) || (1 == ApiGameData.optionMsgSpeed) || (2 == ApiGameData.optionMsgSpeed)) {
				    						if (true == ApiScriptGameData.isPlayFlag) {
												if (ApiGameData.msg_next_time > 0) {
													ApiGameData.msg_next_time--;
												} else {
							    					key[KEY_SELECT] = KEY_PUSH;
							    					ApiGameData.msg_next_time = ApiGameData.msgTime[ApiGameData.optionMsgSpeed];
												}
				    						}
				    					}
				    				}
				    			} else if (ViewGame.isGameStatus(256)) {
				    				// While a choice is shown with noStopFlag 2, the pending key
				    				// is dropped and an open choice is settled on option 0.
				    				if (ApiGameData.noStopFlag == 2) {
				    					key[KEY_SELECT] = KEY_NOPUSH;
				    					if (true == ApiScriptGameData.noSelect) {
				    						ApiScriptGameData.noSelect = false;
				    						ApiScriptGameData.selectedIndex = 0;
				    						
				    						gameViewObj.decideSelectStr();
				    					}
				    				}
				    			}
				    			
				    			// Runs after the auto-press above, so a press made this frame is
				    			// consumed this frame.
				    			getKey();
				    			
				    			if (ApiScriptGameData.isPlayFlag) {
				    				// isMenuFlag set (see resetInitdata) makes the dialog
				    				// reinitialize before drawing.
				    				if (ApiMenuData.isMenuFlag) {
										ViewDlGame.init(gra);
									}
				    				gra.setColor(Color.BLACK);
				    				gra.clrea();
				    				
									gameViewObj.draw(gra);
				    			} else {
				    				gra.setColor(Color.BLACK);
					    			gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.baseDrawAreaX, 800, 220);
					    			int height = 220;
				    				
				    				// No play in progress, so a menu is drawn. settingFlag is
				    				// checked first, then menuSettingFlag, then historyFlag.
				    				if (ApiMenuData.settingFlag) {
				    					if (ApiMenuData.isMenuFlag) {
											ViewDlGameMenu.init(gra);
										}
				    					
				    					gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.baseDrawAreaX, 800, height);
				    				} else if (ApiMenuData.menuSettingFlag) {
				    					if (ApiMenuData.isMenuFlag) {
											ViewDlGameSettings.init(gra);
										}

				    					gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.baseDrawAreaX, 800, height);
				    				} else if (ApiMenuData.historyFlag) {
				    					gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.baseDrawAreaX, 800, height);
				    					
				    					ViewDlOptHistory.drawHistory(gra);
				    				}
				    			}
				    			
		    					// Busy-wait until at least 16 ms have passed since the last frame
		    					do {
		    						out_time = System.currentTimeMillis();
		    					} while( (out_time - in_time) <= 16 );
		    					// The wait spins until more than 16 ms have passed, so a frame
		    					// that finished after 5 ms is released at 17 ms. Restarting the
		    					// clock here measures the next frame from the end of this one.
		    					in_time = System.currentTimeMillis();
				    			
				    		break;
				    		
				    		// Start game progress loading
				    		case 6:
				    			// The task is created and executed on the UI thread with story
				    			// type id, game name, app name and "0". The mode moves to 7 at
				    			// once, without waiting for the task.
				    			mHandler.post(
				    	    			new Runnable(){
				    	    				public void run(){
				    	    					gameProgressObj = new ViewGameProgress();
				    	    					gameProgressObj.execute(new String[] {""+ApiGameData.gstory_type_id,
				    	                                ApiGameData.game_name,
				    	                                ApiGameData.app_name,
				    	                                ""+0,
				    	                                });
				    	    				}
				    	    			}
				    	    	);
				    			setNextGameMode(7);
				    		break;
				    		case 7:
				    			// Mode 7 only clears the screen each frame until another mode is
				    			// set.
				    			gra.setColor(Color.BLACK);
				    			gra.clrea();
				    		break;
				    		
				    		// Error handling
				    		case 15:
				    			// killThread, called here from the render thread, interrupts and
				    			// forgets th. The loop ends through the cleared flag.
				    			thread = false;
				    			
				    			killThread();
				    			Intent intent = ViewEnum.ERROR.getIntent(activity);
	        					activity.startActivity(intent);
	        					activity.finish();
				    		break;
				    		default:
				    		break;
				    		}
			    	} finally {
				    	// Every successful pass unlocks, even when a mode throws.
				    	gra.unlock();
			    	}
			    }
			}
		}catch(Exception e){
			// Any exception in the loop gets the teardown of mode 15, and the graphics are killed
			// (the frame is unlocked by now), followed by the error screen.
			FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
			
			thread = false;
			gra.kill();
			killThread();
			Intent intent = ViewEnum.ERROR.getIntent(activity);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	/**
	 * Touch event handling
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Rebased to the drawing origin so the hit tests below use layout coordinates.
		px = (int) (event.getX() - gra.dispbscx);
		py = (int) (event.getY() - gra.dispbscy);
		
		if( event.getAction() == MotionEvent.ACTION_DOWN){
			
			onFlickSelectFlag = false;
			
			// Presses outside the display area are ignored.
			if ((0 <= px) && (px <= ApiGameData.dispSizeX) && (0 <= py) && (py <= ApiGameData.dispSizeY)) {
				switch (gameMode) {
					case 5 :
						if (ApiScriptGameData.iconModechgY < py && py < ApiScriptGameData.iconModechgY) {
							ApiMenuData.histVectorIdx = ApiMenuData.histPagerCount;
						}
		    			// A tap during play cancels auto-skip and text throw and queues one select
		    			// press. noStopFlag is cleared too, unless a choice is showing.
		    			if (true == ApiScriptGameData.isPlayFlag) {
		    				ApiScriptGameData.autoSkipFlag = false;
		    				ApiGameData.throwTextFlg = false;
		    				if (!ViewGame.isGameStatus(256)) {
		    					ApiGameData.noStopFlag = 0;
		    				}
		    				key[KEY_SELECT] = KEY_PUSH;
		    			}
						break;
					default:
						break;
				}
			}
		} else if( event.getAction() == MotionEvent.ACTION_UP){
			switch (gameMode) {
			case 5 :
    			// With history open, the release goes only to the history control and the rest of
    			// the handling is skipped.
    			if (ApiMenuData.historyFlag) {
    				try {
	    				ViewDlOptHistory.contolHistoryClick(gra, px, py);
    				} catch (IOException e) {
						
						FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
					}
	    			break;
	    		}
    			
    			
				if (ViewGame.isGameStatus(256) && ApiScriptGameData.isPlayFlag && ApiScriptGameData.noSelect && !onFlickSelectFlag) {
					// At most three choices are visible, each dev pixels apart. Row i is hit
					// inside its bitmap inset by 36 scaled px horizontally and 3 vertically. Only
					// the first hit counts (selectOk == -1). The visible row maps to an option
					// index with wraparound: view index 2, row 1 and 3 choices give 3 % 3 = 0.
					int dev = ApiScriptGameData.selectBmpY + ApiScriptGameData.selectYSpace;
					int loop_end = ApiScriptGameData.selectCount;
					if (loop_end > 3) loop_end = 3;
					
					if (ApiScriptGameData.selectOk == -1) {
						
						for (int i=0; i < loop_end; i++) {
							if ((ApiScriptGameData.selectXPos + (int)(gra.dSizeX * 36) <= px) && (px <= ApiScriptGameData.selectXPos + ApiScriptGameData.selectBmpX - (int)(gra.dSizeX * 36))) {
								if ((ApiScriptGameData.selectYPos + (dev * (i)) + (int)(gra.dSizeY * 3) <= py) && (py <= ApiScriptGameData.selectYPos + ApiScriptGameData.selectBmpY + (dev * (i)) - (int)(gra.dSizeY * 3))) {
									ApiScriptGameData.selectOk = ApiScriptGameData.selectViewIdx + i;
									ApiScriptGameData.selectOk = ApiScriptGameData.selectOk % ApiScriptGameData.selectCount;
									ApiScriptGameData.selectedIndex = ApiScriptGameData.selectOk;
									key[KEY_SELECT] = KEY_PUSH;
									try {
										ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity, "se_03");
									} catch (IOException e) {
									}
								}
							}
						}
					}
					
					// The arrow areas, widened by 3 scaled px, scroll the visible window within 0
					// to selectCount−3. With 5 choices the window stops at index 2, showing
					// options 2–4.
					if ((ApiScriptGameData.updownAllowXPos - (int)(gra.dSizeX * 3) <= px) && (px <= ApiScriptGameData.updownAllowXPos + ApiScriptGameData.updownAllowBmpX + (int)(gra.dSizeX * 3))) {
						if (ApiScriptGameData.upAllowYPos - (int)(gra.dSizeY * 3) <= py && py <= ApiScriptGameData.upAllowYPos + ApiScriptGameData.updownAllowBmpY + (int)(gra.dSizeY * 3)) {
							if (ApiScriptGameData.selectViewIdx > 0) {
								ApiScriptGameData.selectViewIdx--;
							}
						}
						if (ApiScriptGameData.downAllowYPos - (int)(gra.dSizeY * 3) <= py && py <= ApiScriptGameData.downAllowYPos + ApiScriptGameData.updownAllowBmpY + (int)(gra.dSizeY * 3)) {
							if (ApiScriptGameData.selectViewIdx < (ApiScriptGameData.selectCount - 3)) {
								ApiScriptGameData.selectViewIdx++;
							}
						}
					}
				}
				// Reset on every mode-5 release that does not go to history.
				ApiMenuData.histAnimesionPx = 0;
				break;
			}
		}
		// Every touch event is consumed.
		return true;
	}
	
	/**
	 * Reset menu initialization data
	 */
	public static void resetInitdata() {
		// With isMenuFlag true, run reinitializes the open dialog on its next frame.
		ApiMenuData.initFlg = false;
		ApiMenuData.isMenuFlag = true;
	}
	
	/**
	 * Handle the pending key state
	 */
	private void getKey(){
		// Consumes at most one pending press. While a choice is shown, the press applies only once
		// a choice has been tapped (selectOk set). Otherwise it advances the game, unless history
		// is open, in which case it is dropped.
		if (key[KEY_SELECT] == KEY_PUSH) {
			if (ViewGame.isGameStatus(256)) {
    			key[KEY_SELECT] = KEY_NOPUSH;
    			if (true == ApiScriptGameData.noSelect && ApiScriptGameData.selectOk != -1) {
    				ApiScriptGameData.noSelect = false;
    				ApiScriptGameData.selectedIndex = ApiScriptGameData.selectOk;
    				gameViewObj.decideSelectStr();
    			}
			} else {
				key[KEY_SELECT] = KEY_NOPUSH;
				if (ApiMenuData.historyFlag) {
				} else {
					try {
						gameViewObj.controlGameKeyEvent();
					} catch (IOException e) {
						
						FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the game mode
	 * @param mode int
	 */
	public void setNextGameMode(int mode){
		gameMode = mode;
	}
	
	/**
	 * Returns the game mode
	 * @return int
	 */
	public int getNextGameMode(){
		return gameMode;
	}
	
	public void startThread() {
		// Created only once, so the game state survives surface recreation.
		if(gameViewObj == null){
			gameViewObj = new ViewGame(gra);
		}
		if(gameProgressObj == null){
			gameProgressObj = new ViewGameProgress();
		}
		
		setThread();
	}
	
	// Start the thread
	private void setThread() {
		logD("MainView setThread");
		th = new Thread(this);
		th.start();
		
		// This replaces the process-wide default handler for all threads each time a render thread
		// starts. It stops the audio and posts the error screen to the UI thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
			public void uncaughtException(Thread thread, Throwable e) {
		    	ApiMediaMgr.stopMenuModeBGM();
				ApiGameMediaMgr.stopSoundBgm();
		    	
		        // Use a Handler to show the error screen on the UI thread
		    	mHandler.post(new Runnable() {
		            @Override
		    		public void run() {
		    			Intent intent = ViewEnum.ERROR.getIntent(activity);
	    				activity.startActivity(intent);
	    				activity.finish();
		    		}
		    	});
			    
			}
        });
	}
	
	/**
	 * Inflates the layout and adds it to frameLayout, which must already be set. Any exception is
	 * swallowed, so the result may be null.
	 */
	public FrameLayout getLayout(int id){
		FrameLayout frame = null;
		try {
			frame = (FrameLayout)LayoutInflater.from(activity)
					.inflate(activity.getResources().getLayout(id),null);
			frame.setVisibility(View.VISIBLE);
			frameLayout.addView(frame);
		} catch (Exception e) {
		}
		
		return frame;
	}
	
	public void removeInflater(int id){
		// An id with no match passes null along, which only triggers the collection request.
		removeInflater((FrameLayout)frameLayout.findViewById(id));
	}
	
	public void removeInflater(FrameLayout frame){
		if (frame != null) {
			frame.setVisibility(View.GONE);
			frameLayout.removeView(frame);
		}
		// A collection is requested on every call, even when nothing was removed.
		System.gc();
	}
	
	public void killThread() {
        try {
            // Only an alive thread is interrupted and forgotten. The render loop checks just the
            // thread flag, so callers also clear that flag, as mode 15 and the catch in run do.
            if(th != null && th.isAlive()) {
                th.interrupt();
                th = null;
            }
        } catch (SecurityException e) {}
    }
	
	public static void logD(String message) {
		// A null message never equals beforeLog, so it is logged and beforeLog is reset to "",
		// which lets the next null be logged again.
		if (!beforeLog.equals(message)) {
	    	ApiTraceLog.LogD(ApiPackageMgr.getMainView().activity, message);
	    	beforeLog = message;
	    	if (null == message) {
	    		beforeLog = "";
	    	}
		}
	}
}
