/*
 * Runs the in-game overlay, whose return image button plays a sound, stops script playback, sets
 * the settings flag and tears the overlay down when clicked. init inflates the layout once,
 * guarded by the shared ApiMenuData.initFlg, and does all view work in a runnable posted to the
 * main view's handler. On debuggable builds it also wires two extra buttons: one toggles a game
 * status bit through ViewGame, and the other opens a scenario-skip panel. That panel's buttons
 * store 1 or 2 in ApiGameData.noStopFlag, or leave it unchanged, and then close the panel. All
 * views and listeners are static, so every handler works on the same single overlay.
 */
package com.renralia.v2view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.hatsu.en.R;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;

public class ViewDlGame {
	private static final int LAYOUT_ID = R.layout.view_dl_snded_game;
	private static final int LAYOUT_ID_DEBUG = R.layout.view_dl_snded_debug_scenario_skip;

	/**
	 * Stays null until the posted init runnable runs, and is null again after destroy.
	 */
	private static FrameLayout layout = null;
	/**
	 * Non-null only while the scenario-skip panel is open; the listeners below treat null as
	 * "panel closed".
	 */
	static FrameLayout debugLayout = null;
	public static ImageButton buttonReturn = null;
	private static Button debugButton = null;

	private static final String ATTENTION      = "attention";
	private static final String BUTTON_CLOSE  = "button_close";
	
	public static void init( final ApiGraphics gra ){
		// While the flag is set, init does nothing, and this class never clears the flag itself. A
		// second call before it is reset elsewhere leaves the existing overlay in place.
		if( !ApiMenuData.initFlg ){
			ApiMenuData.initFlg = true;
			// Every view lookup happens inside this runnable, so the fields stay null until the
			// handler runs it.
			ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
				public void run(){
					Activity ac = ApiPackageMgr.getMainView().activity;
					layout = ApiPackageMgr.getMainView().getLayout( LAYOUT_ID );
					// The debug controls are looked up and wired only when the activity is
					// debuggable; otherwise debugButton stays null.
					if( ApiTraceLog.isDebuggable( ac ) ) {
						debugButton = (Button) layout.findViewById( R.id.MainGamebutton1 );
						debugButton.setOnClickListener( debugOnClickListener );
						final Button showDebugScenarioSkipButton = (Button) layout.findViewById( R.id.ShowDebugScenarioSkipButton );
						showDebugScenarioSkipButton.setOnClickListener( showDebugScenarioSkipButtonOnClickListener );
					}
					buttonReturn  = (ImageButton)layout.findViewById( R.id.MainGameimageButton1 );
					// If the attention bitmap fails to load, the error is logged and the button
					// keeps the image from its layout. The listeners below are still attached.
					try {
				    	buttonReturn.setImageBitmap( ApiBitmapByte.getBitmapFromActivity( ApiPackageMgr.getMainView().activity, ATTENTION ));
				    } catch( Exception e ) {
				    	FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
				    }
					buttonReturn.setOnTouchListener( buttonOnTouchListener );
					buttonReturn.setOnClickListener( buttonGameMenuOnClickListener );
				}
			});
		}
	}
	
	/**
	 * Shows the pressed bitmap built by getOnButton on ACTION_DOWN and restores the plain bitmap
	 * on ACTION_UP. Other actions leave the image as it is, and load errors are ignored.
	 */
	public static OnTouchListener buttonOnTouchListener = new OnTouchListener(){
    	public boolean onTouch( View v, MotionEvent e ) {
    		if( e.getAction() == MotionEvent.ACTION_DOWN ){
    		    try {
    		    	((ImageView) v).setImageBitmap( ApiCreateWiget.getOnButton( ApiBitmapByte.getBitmapFromActivity( ApiPackageMgr.getMainView().activity, ATTENTION )));
    		    } catch( Exception e2 ) {
    			}
    		} else if( e.getAction() == MotionEvent.ACTION_UP ){
    		    try {
    		    	((ImageView) v).setImageBitmap( ApiBitmapByte.getBitmapFromActivity( ApiPackageMgr.getMainView().activity, ATTENTION ));
    		    } catch( Exception e2 ) { 
    			}
    		}
    		// Returning false leaves the event unconsumed, so the click listener still receives
    		// the tap after the image swap.
    		return false;
    	}
    };
    
    public static OnClickListener buttonGameMenuOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// The null check makes a click that is still queued after destroy do nothing.
    				if( buttonReturn != null ) {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_01" );
    					} catch( IOException e ) {
    					}
    					buttonReturn.setVisibility( View.GONE );
    					// The flags are written before destroy, which ends by calling
    					// MainView.resetInitdata. noStopFlag is cleared to 0 along with auto-skip.
    					ApiScriptGameData.isPlayFlag = false; 
    					ApiMenuData.settingFlag = true;
    					ApiScriptGameData.autoSkipFlag = false;
    					ApiGameData.noStopFlag = 0;
    					destroy();
    				}
    			}
    		});
    	}
    };

    // toggles game status bit 67108864 (0x4000000)
    private static OnClickListener debugOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// The two sounds tell the tester which way the bit went: se_02 when it was set
    				// and is now cleared, se_03 when it was clear and is now set.
    				if( ViewGame.isAboutGameStatus( 67108864 ) ) {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_02" );
    					} catch( IOException e ) {
    					}
    					ViewGame.resetGameStatus( 67108864 );
    				} else {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_03" );
    					} catch( IOException e ) {
    					}
    					ViewGame.setGameStatus( 67108864 );
    				}
    			}
    		} );
    	}
    };
    
    private static OnClickListener showDebugScenarioSkipButtonOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// The panel is inflated only if it is not already open, so repeated taps while
    				// it is showing do nothing.
    				if( debugLayout == null ){
    					debugLayout = ApiPackageMgr.getMainView().getLayout( LAYOUT_ID_DEBUG );
    					ImageButton closeButton = (ImageButton)debugLayout.findViewById( R.id.debugScenarioSkipReturnButton );
    					closeButton.setOnClickListener( DebugScenarioSkipButtonOnClickListener );
    					closeButton.setOnTouchListener( closeButtonOnTouchListener );
    					final Button stop = (Button)debugLayout.findViewById( R.id.debugScenarioSkipStopButton );
    					stop.setOnClickListener( debugScenarioSkipStopButtonOnClickListener );
    					final Button noStop = (Button)debugLayout.findViewById( R.id.debugScenarioSkipNoStopButton );
    					noStop.setOnClickListener( debugScenarioSkipNoStopButtonOnClickListener );
    					// Each time the panel opens, auto-skip is turned off and noStopFlag
    					// restarts at 0.
    					ApiScriptGameData.autoSkipFlag = false;
    					ApiGameData.noStopFlag = 0;
    				}
    			}
    		} );
    	}
    };
    
	/**
	 * Same pressed and released swap as buttonOnTouchListener, but using the close-button bitmap.
	 * It also returns false so the click still fires.
	 */
	static OnTouchListener closeButtonOnTouchListener = new OnTouchListener(){
    	public boolean onTouch( View v, MotionEvent e ){
    		if( e.getAction() == MotionEvent.ACTION_DOWN ){
    		    try {
    		    	((ImageView) v).setImageBitmap( ApiCreateWiget.getOnButton( ApiBitmapByte.getBitmapFromActivity( ApiPackageMgr.getMainView().activity, BUTTON_CLOSE )));
    		    } catch( Exception e2 ) {
    			}
    		} else if( e.getAction() == MotionEvent.ACTION_UP ){
    		    try {
    		    	((ImageView) v).setImageBitmap( ApiBitmapByte.getBitmapFromActivity( ApiPackageMgr.getMainView().activity, BUTTON_CLOSE ));
    		    } catch( Exception e2 ) {
    			}
    		}
    		return false;
    	}
    };

	static OnClickListener DebugScenarioSkipButtonOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// Closing removes the panel without touching noStopFlag, which keeps the 0 set
    				// when the panel opened. Setting debugLayout to null lets the next show tap
    				// inflate the panel again.
    				ApiPackageMgr.getMainView().removeInflater( debugLayout );
    				debugLayout = null;
    			}
    		});
    	}
    };

    static OnClickListener debugScenarioSkipStopButtonOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// Example: opening the panel sets 0, and tapping this button stores 1 before
    				// closing. The no-stop button below stores 2 instead.
    				ApiGameData.noStopFlag = 1;
    				ApiPackageMgr.getMainView().removeInflater( debugLayout );
    				debugLayout = null;
    			}
    		});
    	}
    };

    static OnClickListener debugScenarioSkipNoStopButtonOnClickListener = new OnClickListener(){
    	public void onClick( View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				ApiGameData.noStopFlag = 2;
    				ApiPackageMgr.getMainView().removeInflater( debugLayout );
    				debugLayout = null;
    			}
    		});
    	}
    };

    /**
     * Releases both buttons, then the main layout and any open debug panel, and clears each field.
     * The layouts are skipped when already null, so a repeated call only repeats the button and
     * reset steps.
     */
    public static void destroy() {
    	ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(debugButton);
		debugButton = null;
        if( layout != null ) {
    		layout.removeAllViews();
    		ApiPackageMgr.getMainView().removeInflater( layout );
    		layout = null;
    	}
        // The child views are removed before the panel is detached through removeInflater.
        if( debugLayout != null ){
    		debugLayout.removeAllViews();
    		ApiPackageMgr.getMainView().removeInflater( debugLayout );
    		debugLayout = null;
        }
        // Runs on every call, even when there was no layout to remove.
        MainView.resetInitdata();
	}
}
