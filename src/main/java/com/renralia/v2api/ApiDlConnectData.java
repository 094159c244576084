/*
 * Holds download URLs, forced-update and maintenance flags, and scenario result codes as static
 * state shared across the app; each predicate is true only when its flag is exactly 1.
 */
package com.renralia.v2api;

public class ApiDlConnectData {
	
	// スクリプトのDL先
	public static String urlScriptDl;
	
	// ステータスセットURL	
	public static String urlSetStatus;

	
	// 強制アップデート
	public static final int FORCE_UPDATE = 1;
	
	// 強制アップデートフラグ
	public static int forceUpdateFlag = 0;
	
	public static boolean isForceUpdate() {
		// Any other value, including the default 0, means no forced update.
		if (forceUpdateFlag == FORCE_UPDATE) return true;
		return false;
	}
	
	// メンテナンスフラグ
	public static int maintenanceFlag = 0;
	public static final int MAINTENANCE = 1;
	
	public static boolean isMaintenance() {
		// As with the update flag, only the value 1 counts as maintenance.
		if (maintenanceFlag == MAINTENANCE) return true;
		return false;
	}
	
	// シナリオCode値
	public static final String CODE_SCENARIO_TICKET = "TICKET_U";
	public static final String CODE_ERROR_TICKET = "TICKET_E";
	public static final String CODE_ERROR_SCENARIO = "NOT_FOUND";
	public static final String CODE_SCENARIO_CLEAR = "CLEAR";
	
	// シナリオIDを取得できないとき保存ファイル0
	public static final String PREFERENCE_NO_SCENARIO_ID = "0";

}
