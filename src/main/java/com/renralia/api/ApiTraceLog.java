/*
 * Sends every app log line to logcat under one tag, and the Context arguments of LogD and LogV are
 * never read.
 */
package com.renralia.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * アプリ共通ログ出力クラス
 */
public class ApiTraceLog {

	private static final String TAG = "KoiGame";

	/** デバッグログ */
	public static void LogD(Context context, String msg) {
		// String.valueOf makes a null message print as the text null.
		Log.d(TAG, String.valueOf(msg));
	}

	/** 詳細ログ */
	public static void LogV(Context context, String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	/** エラーログ */
	public static void LogE(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/** デバッグ可能なビルドならtrue */
	public static boolean isDebuggable(Context context) {
		// Reads the debuggable bit of the installed application.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
