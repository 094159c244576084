package com.renralia.function;

import android.app.Activity;
import android.content.Context;

import com.renralia.vg.u.y;

/**
 * Feature switch for checkFraud. When it is off, nothing is called.
 */
public class FuncFraudCheck {
	private static final String NAME = "FRAUD_CHECK";
	
	/**
	 * 不正チェックを行うか
	 *
	 * @param context	アプリケーションのコンテキスト
	 * @return	不正チェックを行うか
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}
	
	/**
	 * 不正チェックを行うか保存
	 *
	 * @param context	アプリケーションのコンテキスト
	 * @param provide	不正チェックを行うか
	 */
	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
	
	// ストアインストールしたゲームの証明書指紋
	private final static String keystorePrint = "57:FC:34:8B:AC:47:0C:FB:F2:F8:11:52:C8:EA:54:6A:98:F9:1F:E2"; //SHA-1
	
	/**
	 * 不正チェック実行
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @param activity	アクティビティ
	 */
	public static void checkFraud(Context context, Activity activity) {


		// Passes the activity, not the context, with the stored certificate fingerprint as the
		// last argument.
		if( isProvide( context ) ) {
			new y().e(activity, "http://fraud-check.example/ps_en/common/", "http://fraud-check.example/ps_en/bin/errorreport.php", keystorePrint);
		}
	}
}
