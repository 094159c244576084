package com.renralia.api;

import android.content.DialogInterface;
import android.view.View;

/**
 * ダイアログのボタン押下用リスナー基底クラス.
 */
public abstract class ApiDialogClickListener implements DialogInterface.OnClickListener {

	/** ボタン種別を識別するためのタグ */
	protected int buttonType = 0;

	/** 識別用のビューを保持する変数 */
	protected View view;

	/** 同時連続押下用のフラグ */
	private boolean doubleFlag = false;

	/**
	 * イベントリスナー.
	 */
	public ApiDialogClickListener() {
		super();
		doubleFlag = false;
	}

	/**
	 * イベントリスナー.
	 * @param buttonType ボタンタイプ
	 */
	public ApiDialogClickListener(int buttonType) {
		// this() runs first, so every constructor starts with the click guard cleared.
		this();
		this.buttonType = buttonType;
	}

	/**
	 * イベントリスナー.
	 * @param view View
	 */
	public ApiDialogClickListener(View view) {
		this();
		this.view = view;
	}

	/**
	 * イベントリスナー.
	 * @param buttonType ボタンタイプ
	 * @param view View
	 */
	public ApiDialogClickListener(int buttonType, View view) {
		this();
		this.buttonType = buttonType;
		this.view = view;
	}

	/**
	 * クリックリスナー.
	 * @param dialog dialog
	 * @param which 押下されたボタン(BUTTON_POSITIVE / BUTTON_NEGATIVE)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The flag is never reset, so an instance handles only its first click. A second tap
		// before dismissal is ignored.
		if( doubleFlag == false ) {
			doubleFlag = true;

			// Any other button, such as neutral, calls neither handler but still uses up the click
			// and dismisses the dialog.
			switch (which) {
				// NegativeButtonsが押下
				case DialogInterface.BUTTON_NEGATIVE:
					clickNegative(dialog, which);
				break;

				// PositiveButtonが押下
				case DialogInterface.BUTTON_POSITIVE:
					clickPositive(dialog, which);
				break;
			}

			// The view passed to the constructor is made clickable again after either button.
			if( view != null ) {
				view.setClickable(true);
			}

			dialog.dismiss();
		}
	}

	/**
	 * POSITIVE選択時.
	 * @param dialog dialog
	 * @param which which
	 */
	protected abstract void clickPositive(DialogInterface dialog, int which);

	/**
	 * NEGATIVE選択時.
	 * @param dialog dialog
	 * @param which which
	 */
	protected abstract void clickNegative(DialogInterface dialog, int which);

}
