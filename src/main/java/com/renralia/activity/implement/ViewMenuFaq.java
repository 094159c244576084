/*
 * Binds the menu inquiry screen to its FAQ layout; create and destroy only forward to
 * VLViewFaqActivity's initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewFaqActivity;
import com.renralia.g.hatsu.en.R;

/** メニュー　お問い合わせ */
public class ViewMenuFaq extends VLViewFaqActivity{

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_faq;
	}

}
