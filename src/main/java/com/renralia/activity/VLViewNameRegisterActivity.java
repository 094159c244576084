package com.renralia.activity;

/**
 * 名前登録画面用抽象クラス
 *
 */
public abstract class VLViewNameRegisterActivity extends AppKoiGame {

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getViewName()
	 */
	@Override
	protected abstract String getViewName();

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getBgmName()
	 */
	@Override
	protected String getBgmName() {
		// Name registration screens play bgm01. Subclasses supply the layout and the view name.
		return "bgm01";
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getLayoutId()
	 */
	@Override
	protected abstract int getLayoutId();

}
