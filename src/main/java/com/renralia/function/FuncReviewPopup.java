package com.renralia.function;

import android.content.Context;

/**
 * Feature switch for the review popup. It is shown while the feature is provided and it has been
 * shown fewer times than the stored limit (FuncCheckProvide sets the limit).
 */
public class FuncReviewPopup {

	private static final String NAME = "REVIEW_POPUP";

	/**
	 * 提供されているかチェック
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @return			提供されているか
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 提供するか保存
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @param provide	提供するか
	 */
	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	/**
	 * レビューポップアップを表示するか
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @return			表示する場合true
	 */
	public static boolean isShowPopup(Context context) {
		return isProvide(context)
				&& FuncPreferences.loadReviewPopupCount(context) < FuncPreferences.loadShowLimitCount(context);
	}

	/**
	 * レビューポップアップの表示回数を1増やす
	 * 
	 * @param context	アプリケーションのコンテキスト
	 */
	public static void saveReviewPopupCount(Context context) {
		FuncPreferences.saveReviewPopupCount(context);
	}
}
