/*
 * Runs the settings screen with four image buttons. Each button is tied to one layout ID and one
 * drawable by its position in three parallel arrays. While touched, a button shows a pressed
 * image; on click it plays a sound, starts the matching screen and closes this one. initActivity
 * must build the listeners before they are attached, and finishActivity releases the buttons and
 * listeners.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

/**
 * 設定画面表示Activityクラス
 */
public abstract class VLViewSettingActivity extends AppKoiGame {

	/** ボタン用リスナー */
	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener buttonOnClickListener = null;

	/** オプション画面ボタンImageButton */
	private ImageButton buttonTakeOverPlayData = null;
	private ImageButton buttonChangePlayName = null;
	private ImageButton buttonMailSetting = null;
	private ImageButton buttonToMenuTop = null;

	/** ボタン用ImageButton配列 */
	private final ImageButton[] imageButton = new ImageButton[] {
			buttonTakeOverPlayData,
			buttonChangePlayName,
			buttonMailSetting,
			buttonToMenuTop
	};

	/** オプション画面ボタン表示ID */
	private final int[] buttonViewId = new int[] {
			R.id.takeOverPlayData,
			R.id.changePlayName,
			R.id.mailSetting,
			R.id.buttonToMenuTop
	};

	/** オプション画面ボタン画像ID */
	private final int[] buttonDrawableId = new int[] {
			R.drawable.button_setting_data,
			R.drawable.button_setting_name,
			R.drawable.button_setting_mail,
			R.drawable.button_back

	};

	/** 画面名称 */
	private static final String VIEW_NAME = "設定画面";

	/**
	 * 画面名称取得
	 * @return 画面名称
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * BGM名取得
	 * @return BGM名
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}
	/**
	 * 画面初期化処理
	 */
	@Override
	protected void initActivity() {
		// Listeners are created first; swapping these two calls would attach null listeners to
		// every button.
		initSetting();
		initScreenDrawable();
	}

	/**
	 * 画面終了処理
	 */
	@Override
	protected void finishActivity() {
		// Releases the views that initScreenDrawable collected into the array, then drops the
		// listener references.
		ApiUtility.cleanupView(this.imageButton);
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		System.gc();
	}

	/**
	 * ボタン押下アクション処理
	 * @param view ViewData
	 * @param motionEvent タッチイベント
	 */
	@Override
	public void touchAction(View view, MotionEvent motionEvent) {
		// Finds the touched view's index by reference so the same index selects its drawable;
		// views not in the array cause no change.
		for(int count = 0, buttonCount = imageButton.length; count < buttonCount; count++) {
			if(view == imageButton[count]) {
				if(((ImageButton)view).getDrawable() != null) {
					if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						// On press the normal bitmap is loaded from the drawable ID and passed
						// through ApiCreateWiget.getOnButton for the pressed look; other actions,
						// such as moves, keep the current image.
						Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[count]));
						((ImageButton)view).setImageBitmap(onBitmap);
					}else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
						// Release reloads the unmodified bitmap from the same drawable ID,
						// restoring the normal look.
						Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[count]);
						((ImageButton)view).setImageBitmap(normalBitmap);
					}
				}
			}
		}
	}
	/**
	 * ボタン押下処理
	 * @param view Viewデータ
	 */
	@Override
	public void clickAction(View view) {
		moveNextActivity(view);
	}

	/**
	 * 画面遷移アクション処理
	 * @param view Viewデータ
	 */
	protected void moveNextActivity(View view) {

		Intent intent = null;

		// Each case plays its sound first and only logs a playback IOException, so a missing sound
		// never blocks the move.
		switch (view.getId()) {
		case R.id.takeOverPlayData:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException exception) {
				FuncSendError.writeLog(getApplicationContext(), exception);
			}
			intent = ViewEnum.TRANSFER.getIntent(getApplicationContext());
			break;
		case R.id.changePlayName:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException exception) {
				FuncSendError.writeLog(getApplicationContext(), exception);
			}
			intent = ViewEnum.NAME_RESIST.getIntent(getApplicationContext());
			// The name screen is opened with put_extra_change_name_bar set to 2.
			intent.putExtra("put_extra_change_name_bar", 2);
			break;
		case R.id.mailSetting:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException exception) {
				FuncSendError.writeLog(getApplicationContext(), exception);
			}
			intent = ViewEnum.MAIL_RESIST.getIntent(getApplicationContext());
			break;
		case R.id.buttonToMenuTop:
			try {
				// Going back to the top menu uses se_02, while the three forward buttons use
				// se_01.
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException exception) {
				FuncSendError.writeLog(getApplicationContext(), exception);
			}
			intent = ViewEnum.TOP.getIntent(getApplicationContext());
			break;
		default:
			break;
		}

		// This screen is finished right after the next one starts, so going back does not return
		// here.
		startActivity(intent);
		finish();
	}

	/**
	 * 画面初期化処理
	 */
	protected void initSetting() {

		this.buttonOnTouchListener = this.getButtonOnTouchListener();
		this.buttonOnClickListener = this.getButtonOnClickListener();
	}

	/**
	 * 画面描画処理
	 */
	protected void initScreenDrawable() {
		for(int count = 0, buttonCount = imageButton.length; count < buttonCount; count++) {
			// The array starts with four null entries because the fields it was built from are
			// null at construction. This loop fills each slot from the layout, so index i of
			// imageButton, buttonViewId and buttonDrawableId must describe the same button.
			imageButton[count] = (ImageButton)findViewById(this.buttonViewId[count]);
			imageButton[count].setOnClickListener(buttonOnClickListener);
			imageButton[count].setOnTouchListener(buttonOnTouchListener);
		}
	}

	/**
	 * レイアウトID取得処理
	 * @return レイアウトID
	 */
	@Override
	protected abstract int getLayoutId();

}
