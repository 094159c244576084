/*
 * Concrete 5rocks control screen: creation just runs the inherited initActivity and destruction
 * runs finishActivity, leaving all behaviour to VLView5RocksControlActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLView5RocksControlActivity;

public class View5RocksControl extends VLView5RocksControlActivity {

	/**
	 * 画面の生成.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期化
		initActivity();
	}

	/**
	 * 画面の破棄.
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

}
