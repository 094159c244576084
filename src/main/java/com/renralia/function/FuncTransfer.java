/*
 * Checks that the transfer identity kept on the device still matches the app's UID. It keeps the
 * joined text "aplUid_mainId_subId" in a private app file, while preferences hold the main and sub
 * IDs. isValidateIllegalPlay is the entry point: it loads both IDs from preferences, compares the
 * file against them through userIdCompare, rewrites the file through saveTxtUserId, then flags any
 * null or empty ID. On a mismatch, or when the file is gone while IDs exist, userIdCompare posts
 * an error log, clears preferences and deletes the file. savePreferTxtUserTransferId is the write
 * path used when new IDs are set, and every file step is skipped while the feature flag is off.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.g.define.define;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * データ引き継ぎチェック
 */
public class FuncTransfer {

	/**
	 * 機能名
	 */
	private static final String NAME = "TRANSFER_DATA";

	/**
	 * ファイルPrefixエラーログ
	 */
	private static final String ERROR_LOG_MSG = "FILEREMOVE";

	/**
	 * ファイル名
	 */
	private static final String FILE_NAME = "C2iW8GgY.e8A";

	/**
	 * プリファレンスaplUID用キー
	 */
	private static final String KEY_PLIST_DLAP_UID = "plist_dlap_uid";

	/**
	 * テキストファイルUID用キー
	 */
	private static final String KEY_TEXT_DLAP_UID = "text_dlap_uid";

	/**
	 * 旧ファイル名
	 */
	private static final String OLD_FILE_NAME = "verification.txt";

	
	/**
	 * 機能の提供を確認する
	 *
	 * @param context コンテキスト
	 * @return 機能の提供を確認する。提供する場合、true
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}


    /**
     * 機能を提供するように設定する
     *
     * @param context コンテキスト
     * @param isProvide 機能の提供を確認する。提供する場合、true
     */
	public static void setProvide(Context context, boolean isProvide) {
		FuncPreferences.saveFunctionProvide(context, NAME, isProvide);
	}

    /**
     * ユーザーIdをテキストファイルに保存する
     * 
     * @param context
     *            コンテキスト
     * @param aplUid
     *            アプリ固有ID
     * @param transferMainid
     *            transferMainid
     * @param transferSubid
     *            transferSubid
     */
	private static void saveTxtUserId(Context context, String aplUid, String transferMainid, String transferSubid) {
		// Nothing is written unless the feature is on and all three IDs are non-null and
		// non-empty, so this method never stores a partial triple.
		if (isProvide(context) == true) {

			if ((aplUid != null) && (aplUid.length() > 0)) {
				if ((transferMainid != null)
						&& (transferMainid.length() > 0)) {
					if ((transferSubid != null)
							&& (transferSubid.length() > 0)) {
                        // 保存するパラメータ
						String str = String.format("%s_%s_%s", aplUid, transferMainid, transferSubid);
						
	                    //暗号化する
						String passdata = ApiConnectMgr.pass(str);

						byte[] passbuf = null;
						
						//暗号化文字列をStringからbyte[]へ
						passbuf = passdata.getBytes();
						BufferedOutputStream out = null;
						try {
							// openFileOutput without MODE_APPEND truncates the file, so each save
							// replaces the previous triple rather than adding to it.
							out = new BufferedOutputStream(
									context.openFileOutput(FILE_NAME,
											Context.MODE_PRIVATE));

							out.write(passbuf, 0, passbuf.length);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The close in finally also runs when write throws, so the stream is
							// released on that path; any exception from closing is only printed.
							if (out != null) {
								try {
									out.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * ユーザーIdの比較処理をする
     * 
     * @param context
     *            コンテキスト
     * @param aplUid
     *            アプリ固有ID
     * @param transferMainid
     *            transferMainid
     * @param transferSubid
     *            transferSubid
     */
	private static void userIdCompare(Context context, String aplUid, String transferMainid, String transferSubid) {
		// The expected text is built before the null check, so a null transfer ID appears as the
		// word null inside it. The comparison itself only runs for a non-empty aplUid.
		if (isProvide(context) == true) {
			byte[] getBuf = null;
			String getTextUid = "";

			// 比較対象のパラメータ
			String str = String.format("%s_%s_%s", aplUid, transferMainid, transferSubid);
			
			if ((aplUid != null) && (aplUid.length() > 0)) {

				//旧ファイル名の確認
				String inOldFilepath = context.getFilesDir().getAbsolutePath() + "/" + OLD_FILE_NAME;
				File inOldFile = new File(inOldFilepath);

				//現行ファイル名と確認
				String inFilepath = context.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
				File inFile = new File(inFilepath);

				//旧ファイルの存在がある場合は当該ファイルを削除し現行ファイルを作成する
				if (inOldFile.exists() == true) {
					// A file under the old name triggers a migration. The old file is deleted and
					// the current triple is saved under the new name, but the save only happens
					// when all three IDs are non-empty.
					context.deleteFile(OLD_FILE_NAME);
					saveTxtUserId(context,aplUid,transferMainid,transferSubid);
				}

				// exists() is evaluated at this point, so a file just written by the migration
				// above is found and compared.
				if (inFile.exists() == true) {
					BufferedInputStream in = null;
					try {
						in = new BufferedInputStream(
								context.openFileInput(FILE_NAME));
						int size = in.available();
						getBuf = new byte[size];
						in.read(getBuf, 0, getBuf.length);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Any failure while reading or decoding is caught and leaves getTextUid as the
					// empty string, which then fails the comparison below.
					try {
					    
					    //暗号化文字列からの復号化をする
						byte[] btext = ApiConnectMgr.decode(getBuf);

						// The decoded bytes are read as Shift_JIS text before they are compared
						// with the expected "aplUid_mainId_subId" string.
						getTextUid = new String(btext, "SJIS");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();

					}
					// アプリ固有IDが違った場合はエラーログを送信し、データを初期化してファイルを削除する
					if (getTextUid.equals(str) != true) {
						// The first underscore-separated field is the stored UID, and it is sent
						// beside the preferences UID. For example, a stored "A_M_S" checked
						// against aplUid "B" posts B and A. An empty getTextUid splits into one
						// empty field, so array[0] is "".
						String[] array = getTextUid.split("_");

						postErrorLog(aplUid , array[0]);
						try {
							// Preferences and the file are reset together after a mismatch. A
							// failure in either step is only printed.
							FuncPreferences
									.removePreferencesData(context);
							context.deleteFile(FILE_NAME);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// With no file present, an error is reported only when both transfer IDs are
					// non-empty, so a first run with no IDs saved yet is not treated as a deleted
					// file. The fixed marker FILEREMOVE is sent in place of a text UID.
					if(aplUid.length() > 0
							&& transferMainid.length() > 0
							&& transferSubid.length() > 0){
	                    // ファイルが削除されている場合はエラーログを送信する
						postErrorLog(aplUid , ERROR_LOG_MSG);
						try {
							FuncPreferences
									.removePreferencesData(context);
							context.deleteFile(FILE_NAME);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

    /**
     * エラー情報をサーバへ送信する
     * 
     * @param prfAplUid
     *            プリファレンスのUID
     * @param textAplUid
     *            テキストファイルのUID
     */
	private static void postErrorLog(String prfAplUid, String textAplUid) {

		// Both UIDs go to the transfer error-log endpoint as one JSON object. Any failure,
		// including a network error, is only printed, so the calling check always continues.
		JSONObject Jsondata = new JSONObject();
		try {
			Jsondata.put(KEY_PLIST_DLAP_UID, prfAplUid);
			Jsondata.put(KEY_TEXT_DLAP_UID, textAplUid);
			ApiConnectMgr.httpPostVoid(define.url_transfer_error_log,
					true, 0, Jsondata);
		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e5) {
				e5.printStackTrace();
			}
		}
		System.gc();
	}

    /**
     * ファイル名を返す
     * 
     * @return ファイル名
     */
	public static String getVerificationFileName() {
		return FILE_NAME;
	}

    /**
     * 不正プレイチェックをする
     * 
     * @param context
     *            コンテキスト
     * @param dlAplUid
     *            既存データのダウンロードに必用なID
     * @return true：不正プレイ検出、false：不正プレイ非検出
     */
	public static boolean isValidateIllegalPlay(Context context, String dlAplUid) {
		
		// Both IDs are loaded before userIdCompare runs. As a result, saveTxtUserId writes those
		// loaded values back to the file even after a mismatch has just reset preferences and
		// deleted it.
		boolean result = false;
		//引き継ぎチェックの提供がある場合
		if (isProvide(context) == true) {
			String transferMainid = loadTransferMainId(context);
			String transferSubid = loadTransferSubId(context);
	        // ユーザIdの比較をする
			userIdCompare(context,dlAplUid,transferMainid,transferSubid);
	        // ユーザーIdを保存する
			saveTxtUserId(context,dlAplUid,transferMainid,transferSubid);
			// パラメータの不正を判定する
			if(checkDlAplUid(dlAplUid) || checkTransferMainId(transferMainid) || checkTransferSubId(transferSubid)) {
	            //不正プレイと判定する
				result = true;
			}
		}else {
			// パラメータの不正を判定する
			if(checkDlAplUid(dlAplUid)) {
				// With the feature off, only the UID is checked, because the transfer IDs are
				// never read on this path.
				result = true;
			}
		}
		// A return of true means suspected illegal play. For example, UID "X" with an empty sub ID
		// returns true while the feature is on and false while it is off.
		return result;
	}

    /**
     * プリファレンスとテキストファイルに保存する
     * 
     * @param context
     *            コンテキスト
     * @param aplUid
     *            アプリ固有ID
     * @param transferMainid
     *            transferMainid
     * @param transferSubid
     *            transferSubid
     */
	public static void savePreferTxtUserTransferId(Context context, String aplUid, String transferMainid, String transferSubid) {
		// Preferences are written first and the file second, and both writes happen only while the
		// feature is on.
		if (isProvide(context) == true) {
	        // プリファレンスへの保存
			saveTransferMainId(context,transferMainid);
			saveTransferSubId(context,transferSubid);
	        // ユーザー情報の保存
			saveTxtUserId(context,aplUid,transferMainid,transferSubid);
		}
	}

    /**
     * transferMainidを読み込む
     * 
     * @param context
     *            コンテキスト
     * @return transferMainid
     */
	public static String loadTransferMainId(Context context) {
		
		return FuncPreferences.loadTransferMainid(context);
		
	}

    /**
     * transferMainidを保存する
     * 
     * @param context
     *            コンテキスト
     * @param transferMainid
     *            transferMainid
     */
	public static void saveTransferMainId(Context context, String transferMainid) {
		
		FuncPreferences.saveTransferMainid(context, transferMainid);
		
	}

    /**
     * transferSubidを読み込む
     * 
     * @param context
     *            コンテキスト
     * @return transferSubid
     */
	public static String loadTransferSubId(Context context) {
		
		return FuncPreferences.loadTransferSubid(context);
		
	}

    /**
     * transferSubidを保存する
     * 
     * @param context
     *            コンテキスト
     * @param transferSubid
     *            transferSubid
     */
	public static void saveTransferSubId(Context context, String transferSubid) {
		
		FuncPreferences.saveTransferSubid(context, transferSubid);
		
	}

    /**
     * aplUidのパラメータを判定する
     * 
     * @param param
     *            パラメータ
     * @return true：不正プレイ検出、false：不正プレイ非検出
     */
	public static boolean checkDlAplUid(String param) {

		boolean result = false;

		// Null and empty both count as invalid, since length() is never negative and so <= 0 means
		// empty. The two transfer-ID checks below apply exactly the same rule.
		if ((param == null) || (param.length() <= 0)) {
			result = true;
		}

		return result;
	}

    /**
     * transferMainidのパラメータを判定する
     * 
     * @param param
     *            パラメータ
     * @return true：不正プレイ検出、false：不正プレイ非検出
     */
	public static boolean checkTransferMainId(String param) {

		boolean result = false;

		if ((param == null) || (param.length() <= 0)) {
			result = true;
		}

		return result;
	}

    /**
     * transferSubidのパラメータを判定する
     * 
     * @param param
     *            パラメータ
     * @return true：不正プレイ検出、false：不正プレイ非検出
     */
	public static boolean checkTransferSubId(String param) {

		boolean result = false;

		if ((param == null) || (param.length() <= 0)) {
			result = true;
		}

		return result;
	}
	
}
