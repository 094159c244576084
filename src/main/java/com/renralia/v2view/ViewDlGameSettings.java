/*
 * Shows the in-game settings dialog and writes its choices into shared static game state. init
 * posts the layout inflation and listener wiring to the main view's handler, guarded by
 * ApiMenuData.initFlg. The close and speed buttons, two vibration buttons and an alpha slider are
 * then held in static fields. Each button action sets play and menu flags in ApiGameData,
 * ApiMenuData and ApiScriptGameData, then calls destroy, which releases the views and the inflated
 * layout. Vibration and text background alpha changes are written through ScriptPreferences.
 */
package com.renralia.v2view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.hatsu.en.R;
import com.renralia.script.ScriptPreferences;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.io.IOException;

public class ViewDlGameSettings {
	
	private static final int LAYOUT_ID = R.layout.view_dl_snded_game_settings;
	private static final int TEXT_BACKGROUND_ALPHA_LABEL =  R.id.AlphaLabel;
	private static final int TEXT_BACKGROUND_ALPHA_SLIDER =  R.id.AlphaSlider;
	private static final int TEXT_BACKGROUND_ALPHA_IMAGEVIEW = R.id.AlphaSamplleView;
	
	static FrameLayout layout = null;
	private static ImageButton buttonReturn = null;
	private static ImageButton buttonSlow = null;
	private static ImageButton buttonMedium = null;
	private static ImageButton buttonFast = null;
	private static ImageButton buttonSkip = null;

	/**
	 * Index-aligned with buttonDrawableId and imageButton: view i is stored in imageButton[i] and
	 * drawn with buttonDrawableId[i], so reordering one array means reordering all three. The
	 * click handler also relies on index 0 being the close button and index 4 falling to the final
	 * else branch.
	 */
	static final int[] buttonViewId = new int[] {
		R.id.GameSettingimageButton7,
		R.id.GameSettingimageButton1,
		R.id.GameSettingimageButton2,
		R.id.GameSettingimageButton3,
		R.id.GameSettingimageButton4,
	};
	
	/**
	 * Normal images per button; the pressed look is built at touch time by passing these through
	 * ApiCreateWiget.getOnButton rather than from separate pressed resources.
	 */
	private static final int[] buttonDrawableId = new int[] {
		R.drawable.button_close,
		R.drawable.button_off,
		R.drawable.button_slow,
		R.drawable.button_normal,
		R.drawable.button_fastforward
	};
	
	/**
	 * Built from the named fields while they are still null, so it starts as five null entries;
	 * init replaces each element with the found view, and the listeners compare against these
	 * elements, not the named fields.
	 */
	static final ImageButton[] imageButton = {
			buttonReturn,
			buttonSlow,
			buttonMedium,
			buttonFast,
			buttonSkip
	};
	/**
	 * Vibration toggle pair; the active choice shows the getOnButton version of its image and the
	 * other shows its plain drawable.
	 */
	static ImageButton vibeOn;
	static ImageButton vibeOFF;
	/** AlphaSlider */
	static SeekBar alphaSlider = null;
	static TextView alphaLabel = null;
	static ImageView alphaSampleImageView = null;

	/**
	 * Does nothing if ApiMenuData.initFlg is already set; the flag is set before posting, so a
	 * second call made before the posted Runnable runs does not inflate the layout twice. All view
	 * work happens inside the Runnable, so the static view fields stay null until the handler runs
	 * it.
	 */
	public static void init(ApiGraphics gra){
		if( !ApiMenuData.initFlg ) {
			ApiMenuData.initFlg = true;
			
			ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
				public void run(){
					layout = (FrameLayout)ApiPackageMgr.getMainView().getLayout(LAYOUT_ID);
					
					//各ボタンの設定
					for (int i = 0, len = imageButton.length; i < len; i++) {
						// If the layout lacks an id from buttonViewId, findViewById returns null
						// and the next line throws.
						imageButton[i] = (ImageButton) layout.findViewById(buttonViewId[i]);
						// Both listeners are attached: the touch listener only swaps images and
						// returns false, so the click listener still fires.
						imageButton[i].setOnTouchListener(buttonOnTouchListener);
						imageButton[i].setOnClickListener(buttonOnClickListener);
					}
					
					vibeOn = (ImageButton) layout.findViewById(R.id.GameSettingimageButton5);
					vibeOn.setOnClickListener(buttonVibeOnClickListener);

					vibeOFF = (ImageButton) layout.findViewById(R.id.GameSettingimageButton6);
					vibeOFF.setOnClickListener(buttonVibeOFFClickListener);
					
					// Loads saved settings first; the reads of optionVibration and
					// optionTextBgAlpha below come after it.
					ScriptPreferences.loadSettingPrefer(ApiPackageMgr.getMainView().activity);
					// Any value other than 1 is shown as off.
					if( ApiGameData.optionVibration == 1 ) {
						vibeOn.setImageBitmap(
								ApiCreateWiget.getOnButton(
										ApiBitmapByte.getBitmap(
												ApiPackageMgr.getMainView().activity,
												R.drawable.button_on)));
						
						vibeOFF.setImageBitmap(
								ApiBitmapByte.getBitmap(
												ApiPackageMgr.getMainView().activity,
												R.drawable.button_off));
						
					} else {
						vibeOn.setImageBitmap(
								ApiBitmapByte.getBitmap(
												ApiPackageMgr.getMainView().activity,
												R.drawable.button_on));
						
						vibeOFF.setImageBitmap(
								ApiCreateWiget.getOnButton(
										ApiBitmapByte.getBitmap(
												ApiPackageMgr.getMainView().activity,
												R.drawable.button_off)));
					}
					
					// 背景の透明度設定
					alphaLabel = (TextView)layout.findViewById(TEXT_BACKGROUND_ALPHA_LABEL);
					// Converts the 0–255 alpha into a truncated percent: 128 / 2.55 is about 50.2,
					// shown as "50%".
					alphaLabel.setText( String.valueOf( (int)( (float) ApiGameData.optionTextBgAlpha / 2.55f) ) + "%" );
					alphaSampleImageView = (ImageView)layout.findViewById(TEXT_BACKGROUND_ALPHA_IMAGEVIEW);
					// The sample is black with the chosen alpha, previewing the text background.
					alphaSampleImageView.setBackgroundColor( Color.argb(ApiGameData.optionTextBgAlpha, 0, 0, 0) );
					
					alphaSlider = (SeekBar)layout.findViewById(TEXT_BACKGROUND_ALPHA_SLIDER);
					// The max must be raised before setProgress, since SeekBar's default max is
					// 100 and a stored alpha such as 200 would be clamped to it.
					alphaSlider.setMax(255);
					alphaSlider.setProgress(ApiGameData.optionTextBgAlpha);
					alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							ApiGameData.optionTextBgAlpha = seekBar.getProgress();
							
							alphaSampleImageView.setBackgroundColor( Color.argb(ApiGameData.optionTextBgAlpha, 0, 0, 0) );	
							
							alphaLabel.setText(String.valueOf( (int)( (float) ApiGameData.optionTextBgAlpha / 2.55f) ) + "%" );
							ScriptPreferences.saveSettingPrefer(ApiPackageMgr.getMainView().activity);
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// Saves on touch start as well as on stop, while onProgressChanged
							// below only updates the value and preview, so a drag writes
							// preferences just at the two ends of the gesture.
							ApiGameData.optionTextBgAlpha = seekBar.getProgress();
							
							alphaSampleImageView.setBackgroundColor( Color.argb(ApiGameData.optionTextBgAlpha, 0, 0, 0) );	
							
							alphaLabel.setText(String.valueOf( (int)( (float) ApiGameData.optionTextBgAlpha / 2.55f) ) + "%" );
							ScriptPreferences.saveSettingPrefer(ApiPackageMgr.getMainView().activity);
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							// fromUser is not checked, so programmatic progress changes also
							// update the option; init's own setProgress runs before this listener
							// is attached and so does not reach it.
							ApiGameData.optionTextBgAlpha = seekBar.getProgress();
							
							alphaSampleImageView.setBackgroundColor( Color.argb(ApiGameData.optionTextBgAlpha, 0, 0, 0) );	
							
							alphaLabel.setText(String.valueOf( (int)( (float) ApiGameData.optionTextBgAlpha / 2.55f) ) + "%" );
						}
					});
					
				}
			});
		}
	}

	
	/**
	 * Releases the dialog's views, removes the inflated layout from the main view and calls
	 * MainView.resetInitdata; each button action calls it after setting its flags, so any choice
	 * closes the dialog.
	 */
	static void destroy() {
		// 各ボタンの解放
		ApiUtility.cleanupView(imageButton);
		ApiUtility.cleanupView(vibeOn);
		vibeOn = null;
		ApiUtility.cleanupView(vibeOFF);
		vibeOFF = null;
		// シークバー
		ApiUtility.cleanupView(alphaSlider);
		alphaSlider  = null;
		ApiUtility.cleanupView(alphaLabel);
		alphaLabel  = null;
		ApiUtility.cleanupView(alphaSampleImageView);
		alphaSampleImageView  = null;
		// ボタン郡解放
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		ApiUtility.cleanupView(buttonSlow);
		buttonSlow = null;
		ApiUtility.cleanupView(buttonMedium);
		buttonMedium = null;
		ApiUtility.cleanupView(buttonFast);
		buttonFast = null;
		ApiUtility.cleanupView(buttonSkip);
		buttonSkip = null;
		
		// The null check lets destroy run safely when init's Runnable never ran or destroy has
		// already run once.
		if (layout != null) {
			layout.removeAllViews();
			ApiPackageMgr.getMainView().removeInflater(layout);
			layout = null;
		}
		
		MainView.resetInitdata();
	}

	/** ボタンイベント */
	static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN shows the pressed (getOnButton) image of whichever tracked button v is, and UP
			// restores its plain drawable; other actions change nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// DOWN
				int len = imageButton.length;
				for (int i = 0; i < len; i++) {
					if (v == imageButton[i]) {
						((android.widget.ImageView) v).setImageBitmap(
								
								ApiCreateWiget.getOnButton(
										ApiBitmapByte.getBitmap(
												ApiPackageMgr.getMainView().activity,
												buttonDrawableId[i])));
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// UP
				int len = imageButton.length;
				for (int i = 0; i < len; i++) {
					if (v == imageButton[i]) {
						// Drawableをリソースから再設定 
						((android.widget.ImageView) v).setImageBitmap(
								ApiBitmapByte.getBitmap(
										ApiPackageMgr.getMainView().activity,
										buttonDrawableId[i]));
					}
				}
			}

			// Returning false leaves the event unconsumed so the click listener still receives it.
			return false;
		}
	};

	/** ボタンイベント */
	static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			// The action runs later on the main view's handler rather than inside onClick.
			ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
				public void run(){
					// Close: resumes play and clears the menu, setting and history flags without
					// touching skip or speed settings; it alone plays se_02.
					if (v == imageButton[0]) {
						try {
						ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_02");
						} catch (IOException e) {}

						ApiScriptGameData.isPlayFlag = true;
						ApiMenuData.menuSettingFlag = false;
						ApiMenuData.settingFlag = false;
						ApiMenuData.historyFlag = false;
						
						destroy();
						
					} else if (v == imageButton[1]) {
						try {
						ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
						} catch (IOException e) {}

						ApiScriptGameData.isPlayFlag = true;

						ApiMenuData.settingFlag = false;
						ApiMenuData.menuSettingFlag = false;
						ApiMenuData.historyFlag = false;
						ApiScriptGameData.autoSkipFlag = false;
						ApiGameData.throwTextFlg = false;
						destroy();
						
					} else if (v == imageButton[2]) {
						try {
						ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
						} catch (IOException e) {}

						flagSetup(0);
						destroy();
						
					} else if (v == imageButton[3]) {
						try {
						ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
						} catch (IOException e) {}

						flagSetup(1);
						destroy();
						
					} else {
						try {
						ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
						} catch (IOException e) {}

						ApiScriptGameData.isPlayFlag = true;
						ApiMenuData.settingFlag = false;
						ApiMenuData.menuSettingFlag = false;
						ApiMenuData.historyFlag = false;
						ApiScriptGameData.autoSkipFlag = true;
						ApiGameData.throwTextFlg = false;
						destroy();
						
					}
				}
			});
		}
	};

	
	/**　バイブレーションオンクリックリスナー */
	static View.OnClickListener buttonVibeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
				public void run(){
					// The sound plays only when the setting changes from off to on; repeated taps
					// stay silent but still save and redraw.
					if( ApiGameData.optionVibration == 0 ) {
						try {
							ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
							} catch (IOException e) {}
					}
					ApiGameData.optionVibration = 1;
					ScriptPreferences.saveSettingPrefer(ApiPackageMgr.getMainView().activity);
					vibeOn.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity, R.drawable.button_on)));
					vibeOFF.setImageBitmap(ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity, R.drawable.button_off));
				}
			});
		}
	};
	
	/**　バイブレーションオフクリックリスナー */
	static View.OnClickListener buttonVibeOFFClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
				public void run(){
					// Mirror of the on listener: sound only on a change from 1, then store 0, save
					// and move the highlight to the off button.
					if( ApiGameData.optionVibration == 1 ) {
						try {
							ApiMediaMgr.startSoundEffect(ApiPackageMgr.getMainView().activity,"se_01");
							} catch (IOException e) {}
					}
					ApiGameData.optionVibration = 0;
					ScriptPreferences.saveSettingPrefer(ApiPackageMgr.getMainView().activity);
					vibeOn.setImageBitmap(ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity, R.drawable.button_on));
					vibeOFF.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(ApiPackageMgr.getMainView().activity, R.drawable.button_off)));
				}
			});
		}
	};


	/**
	 * Shared by the slow and normal buttons: resumes play, clears the menu and auto-skip flags,
	 * sets throwTextFlg, and stores messegeSpeed as optionMsgSpeed; the callers pass 0 or 1.
	 */
	static void flagSetup(int messegeSpeed) {
		ApiScriptGameData.isPlayFlag = true ;
		ApiMenuData.settingFlag = false ;
		ApiMenuData.menuSettingFlag = false ;
		ApiMenuData.historyFlag = false ;
		ApiScriptGameData.autoSkipFlag = false ;
		ApiGameData.throwTextFlg = true ;

		ApiGameData.optionMsgSpeed = messegeSpeed;
	}

}
