/*
 * Performs a one-time migration when the FILENAME_EXTENSION feature flag is on. It goes through
 * the first-download JSON entries and, for each file_name containing a dot, deletes the stored
 * file saved under the name before the dot. For each such deletion it also removes the preference
 * keyed by the full file name. The outcome is saved with saveAddFilenameExtension; once it is
 * true, later calls skip the work.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FuncFilenameExtension {

	private static final String NAME = "FILENAME_EXTENSION";
	
	// ファイル削除実行フラグ
	private static boolean deleateFlag = true;
	
	
	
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
	 * ダウンロードデータの拡張子追加
	 * 
	 * @param context		アプリケーションのコンテキスト
	 * @param firstDlData	ファーストDLデータ
	 */
	public static void addFilenameExtension(Context context, JSONObject firstDlData) {

		if(isProvide(context)) {

			if (!FuncPreferences.loadAddFilenameExtension(context)) {
				// Sized to the number of top-level keys; each slot stays null for a non-object
				// value.
				JSONObject[] firstDlDataList = new JSONObject[firstDlData.length()];
				Iterator<String> SeasonIte = firstDlData.keys();
				List<String> firstDlKeyList = new ArrayList<>(firstDlData.length());

				while (SeasonIte.hasNext()) {
					String firstDlHashId = SeasonIte.next();
					firstDlKeyList.add(firstDlHashId);
				}

				// Sorting fixes the visiting order, so index i in the log lines matches the key
				// order.
				Collections.sort(firstDlKeyList);
				for (int i = 0; i < firstDlData.length(); i++) {
					// optJSONObject returns null for values that are not objects, and those
					// entries are skipped.
					firstDlDataList[i] = firstDlData.optJSONObject(firstDlKeyList.get(i));
					if (firstDlDataList[i] != null) {
						try {
							String keyExtension = firstDlDataList[i].getString("file_name");
							// Cuts at the first dot, e.g. "bgm01.ogg" -> "bgm01", and "a.b.c" ->
							// "a".
							int nameIndex = keyExtension.indexOf(".");
							if (nameIndex != -1) {
								String keyNoExtension = keyExtension.substring(0, nameIndex);
								//ファイルを削除
								if (ApiBitmapByte.deleatFileData(context, keyNoExtension)) {
									//保存情報も削除
									FuncPreferences.removePreferencesData(context, keyExtension);
									ApiTraceLog.LogV(context, "************ Delete File *************");
									ApiTraceLog.LogV(context, "filename[" + i + "]:" + keyNoExtension);
									ApiTraceLog.LogV(context, "version[" + i + "] :" + ApiPreferences.loaddlDataVer(context, keyExtension));
									ApiTraceLog.LogV(context, "**************************************");
								}
							}
						} catch (Exception err) {
							// Any failure, such as a missing file_name, records the migration as
							// incomplete; the static flag is never set back to true.
							deleateFlag = false;
						}
					}
				}
				// When false is saved, the check above lets the migration run again on the next
				// call.
				FuncPreferences.saveAddFilenameExtension(context, deleateFlag);
			}
		}
	}
}
