/*
 * When the CLEAR_DATA feature flag is on, checkFirstStart decides whether stored data is missing
 * and, if so, wipes preferences and private files. It clears when no stored UID is non-empty. It
 * also clears when UIDs exist but the sample sound file cannot be opened, with a second try under
 * the extensionless name when FuncFilenameExtension is on. clearData keeps the UID list, the
 * transfer ids, and the first-activate and init-movie flags. It then resets all feature flags and
 * keeps the transfer verification file.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FuncClearData {

	private static final String NAME = "CLEAR_DATA";


	/**
	 * 初回起動判定後データ削除
	 * 
	 * @param context	アプリケーションのコンテキスト
	 */
	public static void checkFirstStart(Context context) {
		
		if(isProvide(context)) {
			
			String[] uids = FuncPreferences.loadAplUidList(context);
			
			boolean isNotEmpty = false;
			// An empty array or one holding only null or "" entries leaves isNotEmpty false and
			// triggers a clear.
			for(String uid : uids) {
				if(uid != null && !"".equals(uid)) {
					isNotEmpty = true;
					break;
				}
			}
			
			if(!isNotEmpty) {
				clearData(context);
			} 
			// データ存在判定先のファイルが存在するかを判定
			else {
				// データ存在チェック、1つの音素材を判断基準とする
				try{
					// Opening succeeds only if the file exists; it is closed at once and no clear
					// happens.
					context.openFileInput("bgm01").close();
					return;
				}
				// 拡張子付与機能が有効の場合、拡張子なしのファイル名でさらにチェック
				catch(FileNotFoundException err){
					if(FuncFilenameExtension.isProvide(context)){
						try {
							String seccondstr = "";
							// "bgm01" has no dot, so indexOf gives -1 and seccondstr is "bgm01"
							// again; the retry opens the same name.
							int findix = "bgm01".indexOf(".");
							if(findix != -1){
								seccondstr = "bgm01".substring(0,findix);
							}else{
								seccondstr = "bgm01";
							}
							context.openFileInput(seccondstr).close();
							return;
						}
						catch(FileNotFoundException secerr){
						}
						catch(IOException secerr){
							// An IOException on close means the file opened, so data is treated as
							// present.
							return;
						}
					}
				}
				catch(IOException err){
					// Same reasoning as above: an I/O error after opening counts as existing data.
					return;
				}
				// あるはずのデータが存在しない時もクリア
				clearData(context);
			}
		}
	}
	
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
	 * データクリア
	 * 
	 * @param context	アプリケーションのコンテキスト
	 */
	private static void clearData(Context context) {
		
		// 取り残す情報を保存
		String[] uids = FuncPreferences.loadAplUidList(context);
		// These values are read before removeAll, which would otherwise erase them.
		String transferMainId = FuncTransfer.loadTransferMainId(context);
		String transferSubId = FuncTransfer.loadTransferSubId(context);
		boolean firstActivateFlg =  ApiPreferences.loadFirstActivateFlg(context);
		boolean initMovieFlg = ApiPreferences.loadInitMovieFlg(context);
		
		// Everything is removed first, then the saved values are written back.
		FuncPreferences.removeAll(context);
		FuncPreferences.saveAplUidList(context, uids);
		FuncTransfer.saveTransferMainId(context, transferMainId);
		FuncTransfer.saveTransferSubId(context, transferSubId);
		ApiPreferences.saveFirstActivateFlg(context, firstActivateFlg);
		ApiPreferences.saveInitMovieFlg(context, initMovieFlg);
		//機能提供チェックをリセット
		FuncCheckProvide.exexute(context);
		// 引き継ぎ検証用ファイル以外のファイルを削除する
		
		String[] files = context.fileList();
		// Runs after the feature flags are reset; the verification file is the only file kept.
		for (String file : files) {
			if(!file.equals(FuncTransfer.getVerificationFileName())) {
				context.deleteFile(file);
			}
		}
	}
}
