/*
 * Help screen: it gives VLViewHelpActivity its menu-help layout id and delegates creation and
 * teardown to the inherited initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewHelpActivity;
import com.renralia.g.hatsu.en.R;

/**
 * ヘルプ画面
 */
public class ViewHelp extends VLViewHelpActivity {

	/**
	 * ヘルプ画面の生成.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期化
		initActivity();
	}

	/**
	 * ヘルプ画面の破棄.
	 */
	@Override
	public void destroy() {
		// 画面の終了
		finishActivity();
	}

	/**
	 * レイアウトの取得.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_help;
	}
	
}
