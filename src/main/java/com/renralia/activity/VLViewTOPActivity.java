/*
 * Base for a top screen that plays bgm01; subclasses give the layout and view name.
 */
package com.renralia.activity;

public abstract class VLViewTOPActivity extends AppKoiGame {

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();

	@Override
	protected String getBgmName() {
		return "bgm01";
	}
}
