/*
 * Base for mail registration screens: it sets bgm01 as the BGM, leaves the layout to subclasses,
 * and offers a dialog listener for an invalid mail address whose positive and negative handlers
 * both do nothing.
 */
package com.renralia.activity;

import android.content.DialogInterface;
import android.view.View;

import com.renralia.api.ApiDialogClickListener;

/**
 * メール登録画面用抽象クラス
 *
 */
public abstract class VLViewMailRegisterActivity extends AppKoiGame {

	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	@Override
	protected abstract int getLayoutId();

	/**
	 * 不正なメールアドレス用のOnClickListner
	 *
	 */
	public class ShowWrongMailDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * コンストラクタ
		 *
		 * @param view ダイアログを呼び出したView
		 */
		public ShowWrongMailDialogOnClickListener(View view) {
			// The view that opened the dialog is handed on to ApiDialogClickListener.
			super(view);
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// nothing to do...
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// nothing to do...
		}
	}
}
