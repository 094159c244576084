/*
 * Base for FAQ screens: a subclass supplies the layout, and this class wires a back button and an
 * other-FAQ button, swaps their images on touch, and routes clicks. initActivity gets the shared
 * listeners, then finds each button by buttonViewId and attaches them; the parallel arrays tie
 * index 0 to the back button and index 1 to the other-FAQ button. A click plays a sound effect,
 * opens either the other-FAQ screen or the help screen, and finishes this activity, while
 * finishActivity releases the buttons and listeners.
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
 * FAQ画面の共通処理を定義したアクティビティ
 *
 */
public abstract class VLViewFaqActivity extends AppKoiGame {


	/** 画面名 */
	private static final String VIEW_NAME = "よくある画面";

	/** ボタンのタッチイベント */
	private View.OnTouchListener buttonOnTouchListener = null;

	/** ボタンのクリックイベント */
	private View.OnClickListener buttonOnClickListener = null;

	/** 戻るボタン */
	private ImageButton buttonReturn = null;

	/** その他FAQボタン */
	private ImageButton buttonOtherFaq = null;

	/** ボタン配列 */
	private final ImageButton[] imageButton = { buttonReturn, buttonOtherFaq };

	/** ボタンID配列 */
	private final int[] buttonViewId = { R.id.buttonReturnFaq, R.id.buttonInquire };

	/** ボタン画像ID配列 */
	private final int[] buttonDrawableId	= { R.drawable.button_back,
												R.drawable.button_help_otherfaq };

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
	 * @param view   ：ビュー
	 * @param event ：　イベント
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {

		// Touch only swaps bitmaps here, with no animation; for example touching the other-FAQ
		// button matches i = 1, so button_help_otherfaq is reloaded and brightened by getOnButton
		// on ACTION_DOWN and shown plain again on ACTION_UP.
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
		// initSetting must come first so that initScreenDrawable attaches the fetched listeners
		// instead of null.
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
		// Buttons are released through ApiUtility.cleanupView before the listener fields are
		// dropped and a collection is requested.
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

		switch (view.getId()) {
		// The view ID buttonInquire belongs to the other-FAQ button, index 1 in buttonViewId, so
		// it opens OTHER_FAQ with se_01; a sound failure is only logged.
		case R.id.buttonInquire:

			// SE
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}

			// よくある質問(その他)
			intent = ViewEnum.OTHER_FAQ.getIntent(getApplicationContext());
			break;

		// The back button plays se_02, distinct from the forward sound se_01, and returns to the
		// help screen rather than to the top.
		case R.id.buttonReturnFaq:

			// SE
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}

			// ヘルプ画面
			intent = ViewEnum.HELP.getIntent(getApplicationContext());
			break;
		}

		// 次の画面へ遷移
		this.startActivity(intent);
		// This screen finishes after starting the next one, so back navigation does not return to
		// it.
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

		// Fills the null slots of imageButton from the layout; a subclass layout must contain both
		// buttonReturnFaq and buttonInquire, because each lookup result is dereferenced at once.
		for (int i = 0, size = imageButton.length; i < size; i++) {
			imageButton[i] = (ImageButton) this.findViewById(buttonViewId[i]);
			imageButton[i].setOnClickListener(buttonOnClickListener);
			imageButton[i].setOnTouchListener(buttonOnTouchListener);
		}
	}
}
