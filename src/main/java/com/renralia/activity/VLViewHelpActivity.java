/*
 * Base for help screens: a subclass supplies the layout, and this class handles four buttons, for
 * how to play, FAQ, inquiry and back, that swap images on touch and each open another screen.
 * Setup fetches the base-class listeners, finds each button by the ID at the same index in
 * buttonViewId and attaches both listeners, while buttonDrawableId at that index gives the image
 * used on touch. A click plays se_01 for the forward buttons or se_02 for back, starts the chosen
 * screen and finishes this one. finishActivity releases the buttons and listeners.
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
 * ヘルプ画面共通の処理を定義したアクティビティ
 *
 */
public abstract class VLViewHelpActivity extends AppKoiGame {

	/** 画面名 */
	private static final String VIEW_NAME = "ヘルプ画面";
	/** ボタンのタッチイベント */
	private View.OnTouchListener buttonOnTouchListener = null;

	/** ボタンのクリックイベント */
	private View.OnClickListener buttonOnClickListener = null;

	/** 遊び方説明ボタン */
	private ImageButton buttonExplainPlaying = null;

	/** よくある質問ボタン */
	private ImageButton buttonFAQ = null;

	/** 問い合わせボタン */
	private ImageButton buttonINQ = null;

	/** 戻るボタン */
	private ImageButton buttonReturn = null;

	/** ボタン配列 */
	private final ImageButton[] imageButton = { buttonExplainPlaying,
			buttonFAQ, buttonINQ, buttonReturn };

	/** ボタンID配列 */
	private final int[] buttonViewId = { R.id.buttonExplainPlaying,
			R.id.buttonFaq, R.id.buttonInq, R.id.buttonReturnHelp };

	/** ボタン画像ID配列 */
	private final int[] buttonDrawableId = {
			R.drawable.button_help_howto,
			R.drawable.button_help_faq,
			R.drawable.button_help_inq,
			R.drawable.button_back
	};

	/*
	 * (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getBgmName()
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getLayoutId()
	 */
	@Override
	protected abstract int getLayoutId();

	/**
	 * タッチイベント 概要：ボタンタッチアニメーション
	 *
	 * @param view ：ビュー
	 * @param event ：　イベント
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {
		// Example: pressing the FAQ button matches i = 1, so button_help_faq is reloaded and
		// brightened with getOnButton on ACTION_DOWN and shown plain again on ACTION_UP; any other
		// action leaves the image unchanged.
		for (int i = 0, size = imageButton.length; i < size; i++) {
			if (view == imageButton[i] && ((ImageButton) view).getDrawable() != null) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// オン状態のBitmapを生成して画面に設定する
					Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
					buttonBitmap = ApiCreateWiget.getOnButton(buttonBitmap);
					((ImageButton) view).setImageBitmap(buttonBitmap);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// オフ状態のBitmapを画面に設定する
					Bitmap buttonBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
					((ImageButton) view).setImageBitmap(buttonBitmap);

				}
			}
		}
	}

	/**
	 * クリックイベント 概要：各ボタンのクリックイベント処理
	 *
	 * @param view ：ビュー
	 */
	@Override
	public void clickAction(View view) {

		// 遷移先のアクティビティに遷移する
		this.moveNextActivity(view);
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getViewName()
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#initActivity()
	 */
	@Override
	protected void initActivity() {
		// initSetting runs before initScreenDrawable so that the listeners attached to the buttons
		// are the ones just fetched, not null.
		this.initSetting();
		this.initScreenDrawable();
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#finishActivity()
	 */
	@Override
	protected void finishActivity() {

		// ボタン解除
		ApiUtility.cleanupView(this.imageButton);

		// イベント解除
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;
		// Buttons are released through ApiUtility.cleanupView, then both listener fields are
		// dropped and a collection is requested with System.gc.
		System.gc();
	}

	/**
	 * ボタンタップ時の処理
	 * 遷移先のビューを決定する。
	 *
	 * @param view ビュー
	 */
	protected void moveNextActivity(View view) {

		Intent intent = null;

		// Each case plays its sound before choosing the Intent; an IOException from
		// startSoundEffect is logged through FuncSendError and the transition still happens.
		switch (view.getId()) {
			case R.id.buttonExplainPlaying:
				// 遊び方の説明
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				intent = ViewEnum.EXPLAIN_PLAYING.getIntent(getApplicationContext());
				break;

			case R.id.buttonFaq:
				// よくある質問
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				intent = ViewEnum.FAQ.getIntent(getApplicationContext());
				break;

			case R.id.buttonInq:
				// お問い合わせ
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				intent = ViewEnum.INQUIRE.getIntent(getApplicationContext());
				break;

			// Back from help goes to the TOP screen and uses se_02, the sound the back buttons
			// use, instead of se_01.
			case R.id.buttonReturnHelp:
				// 開始画面に戻る
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				intent = ViewEnum.TOP.getIntent(getApplicationContext());
				break;
		}

		// 次の画面へ遷移
		this.startActivity(intent);
		// Finishing after starting the next screen keeps this help screen off the back path.
		this.finish();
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

		// Fills the null slots of imageButton; the subclass layout must contain all four IDs in
		// buttonViewId, because each lookup result is dereferenced at once.
		for (int i = 0, size = imageButton.length; i < size; i++) {
			imageButton[i] = (ImageButton) this.findViewById(buttonViewId[i]);
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}
}
