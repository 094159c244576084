/*
 * Runs as a screen with no layout and no BGM that initialises Func5Rocks with this activity, calls
 * Func5Rocks.setGcm, and then immediately opens the movie screen from initActivity.
 */
package com.renralia.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.function.Func5Rocks;

/**
 * 5Rocks コントロール　ビュー
 *
 */
public class VLView5RocksControlActivity extends AppKoiGame {

	@Override
	protected int getLayoutId() {
		// レイアウトなし
		return 0;
	}

	@Override
	protected String getViewName() {
		return "5Rocksコントロール";
	}

	/**
	 * Func5Rocks.init receives this activity before setGcm is called, and the transition comes
	 * last, so both calls have returned before the movie screen is requested.
	 */
	@Override
	protected void initActivity() {
		// 基礎設定を行う
		this.initSetting();

		// 遷移先の画面に遷移する
		this.moveNextActivity();
	}

	@Override
	protected void finishActivity() {
		// nothing to do...
	}

	@Override
	protected void touchAction(View v, MotionEvent action) {
		// nothing to do...
	}

	@Override
	protected void clickAction(View v) {
		// nothing to do...
	}

	@Override
	protected String getBgmName() {
		return null;
	}

	/**
	 * 基礎設定を行う
	 */
	protected void initSetting() {
		// 5Rocksの初期化をする
		Func5Rocks.init(this);

		// GCMの設定をする
		Func5Rocks.setGcm();
	}

	/**
	 * 次の画面に遷移する
	 */
	protected void moveNextActivity() {

		// ムービーの画面に遷移する
		Intent intent = ViewEnum.MOVIE.getIntent(this.getApplicationContext());
		this.startActivity(intent);
	}
}
