/*
 * First-download screen: it supplies its progress-bar layout id to VLViewDLActivity and hands
 * creation and teardown to the inherited initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewDLActivity;
import com.renralia.g.hatsu.en.R;

/**
 * 初回ダウンロード画面
 */
public class ViewDL extends VLViewDLActivity {

	/**
	 * 画面の生成
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期化
		initActivity();
	}

	/**
	 * 画面の破棄
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * レイアウトの取得.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_progressbar;
	}

}
