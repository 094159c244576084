/*
 * Shows an error layout with a single contact button, stops the menu BGM whenever the window gains
 * focus, and sends the user to the inquiry screen when that button is clicked. initActivity first
 * fetches the shared touch and click listeners from the base class, then looks up each button by
 * its ID and attaches them. touchAction swaps the button image between a highlighted and a normal
 * bitmap with a small scale animation, and finishActivity releases the buttons and listeners. The
 * three arrays are parallel, so index i pairs a button with its view ID and drawable ID.
 */
package com.renralia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

/**
 * エラー画面用アクティビティ
 *
 */
public class VLViewErrorActivity extends AppKoiGame {

	/** 画面名 */
	private static final String VIEW_NAME = "エラー画面";

	/** ボタンのタッチイベント */
	private View.OnTouchListener buttonOnTouchListener = null;

	/** ボタンのクリックイベント */
	private View.OnClickListener buttonOnClickListener = null;

	/** 問い合わせボタン */
	private ImageButton buttonContact = null;

	/** ボタン配列 */
	private final ImageButton[] imageButton = { buttonContact };

	/** ボタンID配列 */
	private final int[] buttonViewId = { R.id.buttonContact };

	/** ボタン画像ID配列 */
	private final int[] buttonDrawableId	= { R.drawable.button_contact };

	@Override
	public void create(Bundle savedInstanceState) {
		// initActivity looks buttons up with findViewById, so it yields usable views only once the
		// view_dl_error layout is in place.
		this.initActivity();
	}

	@Override
	public void destroy() {
		this.finishActivity();
	}

	/**
	 * 画面のフォーカスの切り替えがされたなら呼び出される
	 *
	 * @param hasFocus フォーカス状態
	 */
	@Override
	protected void windowFocus(boolean hasFocus) {
		// Only gaining focus acts here, so the menu BGM is stopped again each time this screen
		// comes back to the front.
		if (hasFocus) {
			// BGMの停止を行う
			ApiMediaMgr.stopMenuModeBGM();
		}
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_error;
	}

	@Override
	protected void initActivity() {
		// 基礎設定を行う
		initSetting();

		// 画像の設定をする
		this.initScreenDrawable();
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#finishActivity()
	 */
	@Override
	protected void finishActivity() {
		// ApiUtility.cleanupView receives the array that initScreenDrawable filled; the listener
		// fields are then dropped and a collection is requested with System.gc.
		ApiUtility.cleanupView(imageButton);
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		System.gc();
	}

	/**
	 * タッチイベント 概要：ボタンタッチアニメーション
	 *
	 * @param view  : ビュー
	 * @param event : 　イベント
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {

		for (int i = 0, size = imageButton.length; i < size; i++) {
			// The identity match finds which slot of the parallel arrays was touched, so
			// buttonDrawableId[i] supplies the matching image; buttons currently showing no
			// drawable are skipped.
			if (view == imageButton[i] && ((ImageButton) view).getDrawable() != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// オン状態のBitmapを生成して画面に設定する
					Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
					// The plain bitmap is reloaded from the resource on every press and passed
					// through getOnButton to get the pressed look.
					buttonBitmap = ApiCreateWiget.getOnButton(buttonBitmap);
					((ImageButton) view).setImageBitmap(buttonBitmap);
					// アニメーション処理
					int animId = R.anim.button_effect_start_small;
					view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), animId));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// オフ状態のBitmapを画面に設定する
					Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
					((ImageButton) view).setImageBitmap(buttonBitmap);
					// アニメーション処理
					int animId = R.anim.button_effect_end_small;
					// ACTION_UP restores the unmodified bitmap and plays the matching end
					// animation; other actions such as ACTION_MOVE or ACTION_CANCEL leave the
					// image as it is.
					view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), animId));
				}
			}
		}

	}

	/**
	 * クリックイベント 概要：各ボタンのクリックイベント処理
	 *
	 * @param view
	 *            : ビュー
	 */
	@Override
	public void clickAction(View view) {

		// 遷移先のアクティビティに遷移する
		this.moveNextActivity(view);
	}

	/**
	 * 【オーバーライド】
	 * Unityを含めた上での終了処理を行う。
	 *
	 * @see com.renralia.activity.AppKoiGame#finishIncludeUnity()
	 */
	@Override
	protected void finishIncludeUnity() {
		// The base class's Unity-inclusive shutdown runs first, then System.exit(0) ends the whole
		// process, so nothing after this call runs.
		super.finishIncludeUnity();

		// アプリ自体を終了する
		System.exit(0);
	}

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/**
	 * ◎基礎設定を行う
	 */
	protected void initSetting() {

		// ボタン用のタッチイベントを取得する
		this.buttonOnTouchListener = this.getButtonOnTouchListener();

		// ボタン用のクリックイベントを取得する
		this.buttonOnClickListener = getButtonOnClickListener();
	}

	/**
	 * 設定された条件を元に画像の設定を行う
	 */
	protected void initScreenDrawable() {

		// Each slot of imageButton starts as null, copied from the unset field when the array was
		// built, and is filled here from buttonViewId[i]; touchAction and finishActivity read
		// these slots.
		for (int i = 0, size = imageButton.length; i < size; i++) {
			imageButton[i] = (ImageButton) this.findViewById(buttonViewId[i]);
			// The listeners come from initSetting, which initActivity runs first; calling this
			// method on its own would attach null listeners.
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}

	/**
	 * ボタンタップ時の処理
	 *
	 * @param view
	 *            : ビュー
	 */
	protected void moveNextActivity(View view) {

		Intent intent = null;

		// Only the contact button leads anywhere: it plays se_01, and a failure to play the sound
		// is logged through FuncSendError without stopping the move to the inquiry screen.
		switch (view.getId()) {

			// お問い合わせ
			case R.id.buttonContact:

				// SE
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				intent = ViewEnum.INQUIRE.getIntent(getApplicationContext());
				break;

			default:
				break;
		}

		this.startActivity(intent);
		// The error screen finishes itself after starting the next one, so back navigation does
		// not return here.
		this.finish();
	}
}
