/*
 * Migrates the app's SharedPreferences to a new key layout when the APP_UPDATE feature flag is on.
 * checkUpdate reports whether an old FIRST_FLAG is set. rewritePref copies selected old values,
 * wipes preferences and every private file, then writes the values back under new keys. setNewFlag
 * later consumes the per-season TEMP_KEY_NEW_DISPLAY_FLAG markers that rewritePref leaves behind.
 * The private helpers all read the static context, so checkUpdate, rewritePref or setNewFlag must
 * have stored one before getSendJsonData or removeSendJsonData are called.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.api.ApiPreferences;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncAppliUpdate {

	/**
	 * Key under which FuncPreferences stores whether this feature is provided; FuncCheckProvide
	 * writes it.
	 */
	protected static final String NAME = "APP_UPDATE";
	
	/**
	 * Shared by every private load/save helper; it stays null until checkUpdate (when provided),
	 * rewritePref or setNewFlag (when provided) assigns it.
	 */
	private static Context context = null;
	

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
	 * アプリ更新チェック
	 * 
	 * @param ctx	アプリケーションのコンテキスト
	 * @return		アプリ更新が行われたか
	 */
	public static boolean checkUpdate(Context ctx) {

		boolean result = false;

		// When the feature is off, this returns false without assigning context.
		if(isProvide(ctx)) {
			
			context = ctx;
			
			// A missing FIRST_FLAG reads as false, so a fresh install reports no update.
			boolean firstFlag = loadBooleanData("FIRST_FLAG");
			if(firstFlag) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * SharedPreferences更新
	 * 
	 * @param ctx	アプリケーションのコンテキスト
	 */
	public static void rewritePref(Context ctx) {
		
		// Must be set before any helper call below, since each helper reads the static context.
		context = ctx;
		
		// データ退避
		boolean firstFlag = loadBooleanData("FIRST_FLAG");
		boolean dataDl = loadBooleanData("DATA_DL");
		boolean tutorialFlag;
		// loadIntData defaults to 1, so a missing TUTORIAL entry gives false; only a stored 0
		// gives true, e.g. stored 0 -> tutorialFlag true.
		if(0 == loadIntData("TUTORIAL")) {
			tutorialFlag = true;
		}
		else {
			tutorialFlag = false;
		}
		String firstName = loadStringData("FIRST_NAME");
		String lastName = loadStringData("LAST_NAME");
		
		boolean mailMagagine = loadBooleanData("KEY_MAIL_MAGAGINE");
		String mailAddress = loadStringData("KEY_MAIL_ADDRESS");
		// Unlike the other booleans, a missing KEY_CHARA_MAIL is treated as true and written back
		// as true.
		boolean charaMail = loadBooleanData("KEY_CHARA_MAIL", true);
		
		String dlapUid = loadStringData("DLAP_UID");
		String dlapUidTest = loadStringData("DLAP_UID_TEST");
		String dlapUidStaging = loadStringData("DLAP_UID_STAGING");

		//new表示関連
		int newFlagGstoryIdS1 = loadIntData("KEY_GENRE_ID0", -1);
		// The -1 default marks a missing genre id; only ids other than -1 are rewritten below.
		int newFlagGstoryIdS2 = loadIntData("KEY_GENRE_ID1", -1);
		int newFlagGstoryIdS3 = loadIntData("KEY_GENRE_ID2", -1);
		int newFlagGstoryIdSS = loadIntData("KEY_GENRE_ID3", -1);

		// The flag is 1 only for a negative stored id; because -1 is skipped below, a flag of 1 is
		// written only for ids such as -2, while an id of 3 gives 0.
		int newFlagS1 = (newFlagGstoryIdS1 < 0) ? 1 : 0;
		int newFlagS2 = (newFlagGstoryIdS2 < 0) ? 1 : 0;
		int newFlagS3 = (newFlagGstoryIdS3 < 0) ? 1 : 0;
		int newFlagSS = (newFlagGstoryIdSS < 0) ? 1 : 0;

		// データ削除
		clearPrefData();
		// Runs after every value above was read, because clearPrefData and deleteAllFiles erase
		// the sources; reading afterwards would return only defaults.
		deleteAllFiles(ctx);
		
		// データ戻し
		saveBooleanData("FIRST_ACTIVATE_FLAG", firstFlag);
		// The old boolean becomes an int under a new key: true -> 1, false -> 0.
		saveIntData("KEY_FIRST_DOWNLOAD", dataDl ? 1 : 0);
		// TUTORIAL was an int before the clear and is now written back as a boolean under the same
		// key.
		saveBooleanData("TUTORIAL", tutorialFlag);
		// Missing strings were read as "", so they are written back as empty strings rather than
		// left absent.
		saveStringData("FIRST_NAME", firstName);
		saveStringData("LAST_NAME", lastName);
		
		saveBooleanData("KEY_MAIL_MAGAGINE", mailMagagine);
		saveStringData("KEY_MAIL_ADDRESS", mailAddress);
		saveBooleanData("KEY_CHARA_MAIL", charaMail);
		
		saveStringData("DLAP_UID", dlapUid);
		saveStringData("DLAP_UID_TEST", dlapUidTest);
		saveStringData("DLAP_UID_STAGING", dlapUidStaging);

		//if new display flg for season1 exists
		if(newFlagGstoryIdS1 != -1) {

			// The TEMP marker lets setNewFlag update this season once; it is removed there after
			// use.
			saveIntData("KEY_NEW_DISPLAY_FLAG1", newFlagS1);
			saveIntData("KEY_NEW_GSTORY_TYPE_ID1", newFlagGstoryIdS1);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG1", true);
		}

		//if new display flg for season2 exists
		if(newFlagGstoryIdS2 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG2", newFlagS2);
			saveIntData("KEY_NEW_GSTORY_TYPE_ID2", newFlagGstoryIdS2);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG2", true);
		}

		//if new display flg for season3 exists
		if(newFlagGstoryIdS3 != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG3", newFlagS3);
			saveIntData("KEY_NEW_GSTORY_TYPE_ID3", newFlagGstoryIdS3);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG3", true);
		}

		//if new display flg for substory exists
		if(newFlagGstoryIdSS != -1) {
			saveIntData("KEY_NEW_DISPLAY_FLAG4", newFlagSS);
			saveIntData("KEY_NEW_GSTORY_TYPE_ID4", newFlagGstoryIdSS);
			saveBooleanData("TEMP_KEY_NEW_DISPLAY_FLAG4", true);
		}
	}
	
	
	/**
	 * 最新読了シナリオ送信用データ取得
	 * 
	 * @return	最新読了シナリオJSONデータ
	 */
	public static JSONObject getSendJsonData() {

		// All entries come from the static context, so it must have been set beforehand.
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("",			loadStringData("LATEST_SCENARIO"));
			jsonData.put("",			loadStringData("SEASON2_LATEST_SCENARIO"));
			jsonData.put("",			loadStringData("SEASON3_LATEST_SCENARIO"));
			jsonData.put("",			loadStringData("SUBSTORY_LATEST_SCENARIO"));
			jsonData.put("",			loadStringData("KEY_SCANRIO_TYPE_ID"));
			jsonData.put("",			loadStringData("KEY_SEASON2_SCENARIO_TYPE_ID"));
			jsonData.put("",			loadStringData("KEY_SEASON3_SCENARIO_TYPE_ID"));
			jsonData.put("",			loadStringData("KEY_SUBSTORY_SCENARIO_TYPE_ID"));
		}
		catch (JSONException err) {
			// On JSONException the caller receives null rather than a partial object.
			jsonData = null;
		}
		
		return jsonData;
	}
	
	/**
	 * 最新読了シナリオ送信後削除
	 */
	public static void removeSendJsonData() {

		// All eight removals are applied in one commit.
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		// 各次期の最新情報をクリア
		editor.remove("LATEST_SCENARIO");
		editor.remove("SEASON2_LATEST_SCENARIO");
		editor.remove("SEASON3_LATEST_SCENARIO");
		editor.remove("SUBSTORY_LATEST_SCENARIO");
		editor.remove("KEY_SCANRIO_TYPE_ID");
		editor.remove("KEY_SEASON2_SCENARIO_TYPE_ID");
		editor.remove("KEY_SEASON3_SCENARIO_TYPE_ID");
		editor.remove("KEY_SUBSTORY_SCENARIO_TYPE_ID");
		editor.commit();
	}
	
	/**
	 * ボタンの「＋」表示含めPreferencesの新規更新フラグを更新
	 * 
	 * @param ctx	アプリケーションのコンテキスト
	 * @param season
	 */
	@SuppressLint("DefaultLocale")
	public static void setNewFlag(Context ctx, int season, int gstoryId) {

		// Nothing happens when the feature is off, and the context is not updated.
		if(isProvide(ctx)) {

			context = ctx;
			
			// The season number picks the key suffix, e.g. season 2 -> TEMP_KEY_NEW_DISPLAY_FLAG2,
			// matching suffixes 1 to 4 written by rewritePref.
			String keyName = String.format("TEMP_KEY_NEW_DISPLAY_FLAG%d", season);
			boolean tmpDispFlag = loadBooleanData(keyName);

			String keyNameDispFlg = String.format("KEY_NEW_DISPLAY_FLAG%d", season);
			// loadIntData defaults to 1, so a season with no stored display flag is never updated.
			int displayFlag = loadIntData(keyNameDispFlg);
			// 選択されていなければNEW更新
			if (tmpDispFlag && displayFlag == 0) {
				// 「＋」表示フラグ更新
				ApiPreferences.saveNewDisplayNoTapFlag(ctx, 0, season);
				// GStoryタイプID保存
				ApiPreferences.saveNewGStoryTypeId(ctx, gstoryId, season);
				// 一時保存データ削除
				SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
				// Removing the marker makes the update happen at most once per season.
				editor.remove(String.format("TEMP_KEY_NEW_DISPLAY_FLAG%d", season));
				editor.commit();
			}
		}
	}
	
	/**
	 * 保存
	 * 
	 * @param key	キー
	 * @param value	内容
	 */
	private static void saveBooleanData(String key, boolean value) {
		// Each save commits on its own, so a sequence of saves is not applied as one unit.
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * 読込
	 * 
	 * @param key	キー
	 * @return		取得内容
	 */
	private static boolean loadBooleanData(String key) {
		// Missing booleans read as false.
		return loadBooleanData(key, false);
	}
	
	/**
	 * 読込
	 * 
	 * @param key	キー
	 * @return		取得内容
	 */
	private static boolean loadBooleanData(String key, boolean def) {
		// The explicit default lets callers such as KEY_CHARA_MAIL choose true for a missing key.
		return FuncPreferences.getPreferences(context).getBoolean(key, def);
	}
	
	/**
	 * 保存
	 * 
	 * @param key	キー
	 * @param value	内容
	 */
	private static void saveIntData(String key, int value) {
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * 読込
	 * 
	 * @param key	キー
	 * @return		取得内容
	 */
	private static int loadIntData(String key) {
		// Missing ints read as 1, not 0; the TUTORIAL and display-flag checks depend on this.
		return loadIntData(key, 1);
	}
	
	/**
	 * 読込
	 * 
	 * @param key	キー
	 * @return		取得内容
	 */
	private static int loadIntData(String key, int def) {
		// The explicit default lets callers use -1 to detect a missing genre id.
		return FuncPreferences.getPreferences(context).getInt(key, def);
	}
	
	/**
	 * 保存
	 * 
	 * @param key	キー
	 * @param value	内容
	 */
	private static void saveStringData(String key, String value) {
		SharedPreferences.Editor editor = FuncPreferences.getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 読込
	 * 
	 * @param key	キー
	 * @return		取得内容
	 */
	private static String loadStringData(String key) {
		// Missing strings read as "", never null.
		return FuncPreferences.getPreferences(context).getString(key, "");
	}

	/**
	 * SharedPreferences初期化
	 */
	private static void clearPrefData() {
		SharedPreferences settings = FuncPreferences.getPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Keys come from a snapshot map while removals go through the editor, so nothing is
		// removed until the commit below.
		Set<String> keys = settings.getAll().keySet();

		// Latest-read scenario keys and any key matching FUNC_ followed by at least one character
		// survive; feature flags stored that way keep their values.
		for(String key: keys) {
			// 夫々の次期の最新読了シナリオは削除しない
			if( "LATEST_SCENARIO".equals(key) ||
				"SEASON2_LATEST_SCENARIO".equals(key) ||
				"SEASON3_LATEST_SCENARIO".equals(key) ||
				"SUBSTORY_LATEST_SCENARIO".equals(key) ||
				"KEY_SCANRIO_TYPE_ID".equals(key) ||
				"KEY_SEASON2_SCENARIO_TYPE_ID".equals(key) ||
				"KEY_SEASON3_SCENARIO_TYPE_ID".equals(key) ||
				"KEY_SUBSTORY_SCENARIO_TYPE_ID".equals(key) ||
				key.matches("FUNC_.+"))
			{
				continue;
			}
			
			editor.remove(key);
		}
		editor.commit();
	}
	
	/**
	 * ファイル削除
	 * 
	 * @param context	コンテキスト
	 */
	private static void deleteAllFiles(Context context) {

		// Removes every file in the app's private file directory, with no exceptions kept.
		String[] files = context.fileList();
		for (String file : files) {
			context.deleteFile(file);
		}
	}

}
