/*
 * Title screen that supplies its own layout, ignores window focus changes, and hands creation and
 * teardown to the inherited initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewTitleActivity;
import com.renralia.g.hatsu.en.R;

/**
 * タイトル画面
 *
 */
public class ViewTitle extends VLViewTitleActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_snded_title_screen;
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasfocus) {}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#create()
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#destroy()
	 */
	@Override
	public void destroy() {
		finishActivity();
	}

}
