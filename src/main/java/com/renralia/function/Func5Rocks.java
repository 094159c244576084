/*
 * Wraps the FiveRocks SDK behind a feature switch. Public actions other than setProvide and
 * isProvideSetting run only when init has registered a control activity, the build type is
 * Environment.ACTUAL, and the stored provide flag named "5ROCKS" is on. init must come first
 * because every later call hands that activity to the SDK. doControl keeps foreground state in a
 * static flag, so start and stop events are sent only on transitions. finish sends a final stop,
 * finishes the activity and clears it.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.activity.VLView5RocksControlActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.Environment;
import com.renralia.g.define.define;

import io.fiverocks.android.FiveRocks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Func5Rocks {
	private static final String NAME = "5ROCKS"; // 機能解放名称
	/**
	 * Set by init and cleared by finish. While it is null, isProvide returns false and every SDK
	 * call is skipped.
	 */
	private static VLView5RocksControlActivity control = null; // 管理画面
	/**
	 * Records the last state sent, so onActivityStart and onActivityStop alternate rather than
	 * repeat.
	 */
	private static boolean isForeground = false; // フォアグラウンドフラグ

	/**
	 * 5ROCKS機能提供判断<br>
	 * <br>
	 * 管理画面が存在すること & 実稼動環境(ACTUAL)に合致すること & 5ROCKS機能解放のとき<br>
	 * @param context コンテキスト
	 * @return true(有効), false(無効)
	 */
	public static boolean isProvide(final Context context) {
		// The null check runs first, so the stored setting is not read before init.
		return (control != null && isProvideSetting(context));
	}

	/**
	 * 実稼動環境(ACTUAL)で5ROCKS機能解放のとき、管理画面の有無によらずtrue。開始画面が管理画面を開く判断に使う。<br>
	 * @param context コンテキスト
	 * @return true(有効), false(無効)
	 */
	public static boolean isProvideSetting(final Context context) {
		// The environment check short-circuits, so on other build types the stored setting is
		// never loaded.
		return (define.APK_CONSTRUCT_TYPE == Environment.ACTUAL.getIdx()) && FuncPreferences
					.loadFunctionProvide(context, NAME);
	}

	/**
	 * 5ROCKS機能解放設定を行う。<br>
	 * <br>
	 * @param context コンテキスト
	 * @param provide true(有効), false(無効)
	 */
	public static void setProvide(final Context context, final boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	/**
	 * 5ROCKS初期化処理<br>
	 * @param _activity 管理画面
	 */
	public static void init(final VLView5RocksControlActivity _activity) {
		// The activity is kept even when the feature is off, because isProvide is evaluated again
		// on each later call.
		control = _activity;
		if (isProvide(control)) {
			ApiTraceLog.LogD(control, "5ROCKS init - start");
			// ユーザIDの設定
			FiveRocks.setUserId(ApiPreferences.loadAplUid(control));
			// 注意：IDとキーは、管理画面より取得して利用する。
			FiveRocks.init(control, "管理画面より取得してください",
					"管理画面より取得してください");
			// SDK debug output follows whether the app is debuggable.
			FiveRocks.setDebugEnabled(ApiTraceLog.isDebuggable(control));
			ApiTraceLog.LogD(control, "5ROCKS init - end");
		}
	}

	/**
	 * 5ROCKS制御処理<br>
	 * <br>
	 * 両フラグがtrueのときForeground、それ以外はBackgroundとして扱う。<br>
	 * @param checkForeground 制御先のActivityがForegroundの判断フラグ
	 * @param checkScreenOn AndroidOS全体がactiveの判断フラグ
	 */
	public static void doControl(final boolean checkForeground,
			final boolean checkScreenOn) {

		if (isProvide(control)) {
			ApiTraceLog.LogD(control, "5ROCKS doControl - start");
			// An activity that is not in front or a screen that is off both count as background.
			// For example, (true, false) sends onActivityStop only if foreground was the last
			// state sent.
			if (checkForeground && checkScreenOn) {
				//Foreground動作に遷移した場合
				if (!isForeground) { // 重複起動抑止
					ApiTraceLog.LogD(control, "Application is Foreground");
					isForeground = true;

					FiveRocks.onActivityStart(control);
				}
			} else {
				//Background動作に移行した場合
				if (isForeground) { // 重複起動抑止
					ApiTraceLog.LogD(control, "Application is not Foreground");
					isForeground = false;

					FiveRocks.onActivityStop(control);
				}
			}
			ApiTraceLog.LogD(control, "5ROCKS doControl - end");
		}
	}

	/**
	 * 購入価格設定処理<br>
	 * <br>
	 * 値段文字列から数値部分を抽出して送信する。<br>
	 * @param productId 商品ID
	 * @param price 値段（未加工）
	 * @param priceCurrencyCode 通貨
	 */
	public static void trackPurchase(String productId, String price,
			String priceCurrencyCode) {
		if (isProvide(control)) {
			// A null or empty price sends nothing.
			if (price != null && !"".equals(price)) {
				ApiTraceLog.LogD(control, "5ROCKS trackPurchase - start");
				// Takes the first run of digits and dots, e.g. "$0.99" gives "0.99". A comma ends
				// the run, so "1,200" gives "1".
				Pattern p = Pattern.compile("([0-9\\.]+)");
				Matcher m = p.matcher(price);
				String targetPrice = price;
				if (m.find()) {
					targetPrice = m.group(1);
				}
				// With no match the raw string is parsed, and Double.parseDouble throws
				// NumberFormatException for text such as "free" or a lone ".".
				FiveRocks.trackPurchase(productId, priceCurrencyCode, Double
						.parseDouble(targetPrice), null);
				ApiTraceLog.LogD(control, "5ROCKS trackPurchase - end");
			}
		}
	}

	/**
	 * GCMセットアップ処理<br>
	 */
	public static void setGcm() {
		if (isProvide(control)) {
			ApiTraceLog.LogD(control, "5ROCKS setGcm - start");
			FiveRocks.setGcmSender("YOUR_GCM_SENDER_ID");
			ApiTraceLog.LogD(control, "5ROCKS setGcm - end");
		}
	}

	/**
	 * 終了処理<br>
	 */
	public static void finish() {
		// When the feature is not provided, the activity is neither stopped nor finished here.
		if (isProvide(control)) {
			isForeground = false;

			FiveRocks.onActivityStop(control);

			control.finish();
			// Clearing control makes isProvide false, so later calls do nothing until init runs
			// again.
			control = null;
		}
	}
}
