/*
 * Runs the in-game menu overlay with four image buttons: return to game, history, settings and end
 * game. init inflates the layout once under the shared ApiMenuData.initFlg and stores the buttons
 * found in the layout in imageButton. It gives all four the same touch and click listeners, which
 * identify the button by its index in that array. The return, history and settings clicks set
 * ApiMenuData flags and call destroy. End game opens a confirm dialog that cannot be cancelled,
 * detaching the listeners while it shows: Yes shuts the game down and hands off to ApiPlayerExit,
 * while No restores the listeners.
 */
package com.renralia.v2view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiPlayerExit;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;

/**
 * ゲームのメニュー画面
 */
public class ViewDlGameMenu {
	private static final int LAYOUT_ID = R.layout.view_dl_snded_game_menu;

	private static FrameLayout layout = null;
	/**
	 * True from the first end-game tap until one of the dialog buttons is pressed, and cleared
	 * again by init.
	 */
	static boolean doubleFlag = false;
	
    private static ImageButton buttonReturn  	= null;
    private static ImageButton buttonHistory 	= null;
    private static ImageButton buttonSetting 	= null;
    private static ImageButton buttonGameEnd    = null;
        
    /**
     * The index order is shared by buttonDrawableId, imageButton and the click handler: 0 return,
     * 1 history, 2 settings, 3 end game.
     */
    private static final int[] buttonViewId =
    		{
			R.id.GameMenuimageButton5,//ゲームへ戻るボタン
			R.id.GameMenuimageButton2,//UIボタン->履歴
			R.id.GameMenuimageButton3,//UIボタン->設定
			R.id.GameMenuimageButton4,//UIボタン->ゲーム終了
		};
    	
    private static final int[] buttonDrawableId =
    		{
			R.drawable.button_close,//ゲームへ戻る
			R.drawable.button_log,//履歴
			R.drawable.button_setting,//設定
			R.drawable.button_end_game, //ゲーム終了
		};
    /**
     * Holds the four field values as they are when the class loads. init then replaces each slot
     * with the button found in the layout.
     */
    static ImageButton[] imageButton = {buttonReturn,
    		buttonHistory,
    		buttonSetting,
    		buttonGameEnd,
    		};
    
	public static void init( final ApiGraphics gra ){
		if( !ApiMenuData.initFlg ){
			ApiMenuData.initFlg = true;
			doubleFlag = false;
			ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
				public void run(){
					layout = ApiPackageMgr.getMainView().getLayout( LAYOUT_ID );
					// Goes over all four slots, pairing slot i with buttonViewId[i].
					for( int i = 0, size = imageButton.length; i < size; i++ ){
						imageButton[i] = (ImageButton)layout.findViewById( buttonViewId[i] );
						imageButton[i].setOnTouchListener( buttonOnTouchListener );
						imageButton[i].setOnClickListener( buttonOnClickListener );
					}
				}
			});
		}
	}

	/**
	 * Finds the touched button by identity and shows the pressed or plain version of the drawable
	 * at the same index. Unlike the overlay in ViewDlGame, bitmap errors are not caught here.
	 */
	static OnTouchListener buttonOnTouchListener = new OnTouchListener(){
    	public boolean onTouch( View v, MotionEvent e ) {
    		if( e.getAction() == MotionEvent.ACTION_DOWN ){
    			for( int i = 0, size = imageButton.length; i < size; i++ ){
    				if( v == imageButton[i] ){
    					((ImageView) v).setImageBitmap( ApiCreateWiget.getOnButton( ApiBitmapByte.getBitmap( ApiPackageMgr.getMainView().activity, buttonDrawableId[i] ) ) );
    				}
    			}
    		} else if( e.getAction() == MotionEvent.ACTION_UP ){
    			for( int i = 0, size = imageButton.length; i < size; i++ ){
    				if( v == imageButton[i] ){
    					((ImageView) v).setImageBitmap( ApiBitmapByte.getBitmap( ApiPackageMgr.getMainView().activity, buttonDrawableId[i] ) );
    				}
    			}
    		}
    		// false leaves the event unconsumed so onClick still runs.
    		return false;
    	}
	};
	

    static OnClickListener buttonOnClickListener = new OnClickListener(){
    	public void onClick( final View v ) {
    		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
    			public void run(){
    				// Buttons are matched by reference to the views stored in init. Any view that
    				// is not slot 0, 1 or 2 falls through to the end-game branch.
    				if( v == imageButton[0] ) {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_02" );
    					} catch( IOException e ) {
    					}
    					ApiScriptGameData.isPlayFlag = true;
    					ApiMenuData.menuSettingFlag = false;
    					ApiMenuData.settingFlag     = false;
    					ApiMenuData.historyFlag     = false;
    					destroy();
    				} else if ( v == imageButton[1] ) {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_01" );
    					} catch( IOException e ) {
    					}
    					// Before history opens, its index is set to the current page count.
    					ApiMenuData.histVectorIdx = ApiMenuData.histPagerCount;
    					ApiMenuData.settingFlag     = false;
    					ApiMenuData.menuSettingFlag = false;
    					
    					destroy();
    					// Unlike the other branches, historyFlag is set after destroy has run.
    					ApiMenuData.historyFlag = true;
    					
    				} else if ( v == imageButton[2] ) {
    					try {
    						ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_01" );
    					} catch( IOException e ) {
    					}
						ApiMenuData.settingFlag     = false;
						ApiMenuData.menuSettingFlag = true;
						ApiMenuData.historyFlag     = false;
						destroy();
    				} else {
    					// Example: the first end-game tap sets doubleFlag and opens the dialog,
    					// and a second tap queued before any answer is ignored.
    					if( !doubleFlag ){
    						doubleFlag = true;
    						try {
    							ApiMediaMgr.startSoundEffect( ApiPackageMgr.getMainView().activity, "se_01" );
    						} catch( IOException e ) {
    						}
    						ViewDlGameMenu.gameEndDialog();
    					}
    				}
    			}
    		});
    	}
    };

	static void destroy() {
		ApiUtility.cleanupView(imageButton);
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(buttonHistory);
		buttonHistory = null;
		ApiUtility.cleanupView(buttonSetting);
		buttonSetting = null;
		ApiUtility.cleanupView(buttonGameEnd);
		buttonGameEnd = null;
		// The layout is torn down and MainView.resetInitdata called only while initFlg is set. The
		// button cleanup above always runs.
		if( ApiMenuData.initFlg ){
    		layout.removeAllViews();
    		ApiPackageMgr.getMainView().removeInflater( layout );
    		layout = null;
    		MainView.resetInitdata();
		}
	}
	
	/** ゲーム終了ダイアログ ------------------------------------------------------------------- */
	static void gameEndDialog(){
		// The listeners are removed at once, before the dialog is posted, so further taps on the
		// menu do nothing.
		for(int i = 0, size = imageButton.length; i < size; i++){
			imageButton[i].setOnTouchListener( null );
			imageButton[i].setOnClickListener( null );
		}
		ApiPackageMgr.getMainView().mHandler.post( new Runnable() {
			public void run(){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ApiPackageMgr.getMainView().activity );
				alertDialogBuilder.setMessage( define.GAME_END_MSG );
				alertDialogBuilder.setPositiveButton( define.COMMON_YES, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which){
											/* ゲーム終了 */
											ApiScriptGameData.isGameFlag = false;
											ApiMenuData.settingFlag = false;
											ApiGameMediaMgr.stopSoundBgm();
											ViewGame.relGame();
											ViewDlGameMenu.doubleFlag = false;
											destroy();
											ApiGameData.return_view_id = 0;
											new ApiPlayerExit().judgeNextAction();
											System.gc();
										}
									})
									.setNegativeButton( define.COMMON_NO, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which){
											ViewDlGameMenu.doubleFlag = false;
											// On No, the same shared listeners are put back on all
											// four buttons and doubleFlag is cleared.
											for(int i = 0, size = imageButton.length; i < size; i++){
												imageButton[i].setOnTouchListener( buttonOnTouchListener );
												imageButton[i].setOnClickListener( buttonOnClickListener );
											}
										}
									});
				// Back and outside touches cannot dismiss the dialog, so only Yes or No can clear
				// doubleFlag.
				alertDialogBuilder.setCancelable(false);
	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();
			}
		});
	}
}
