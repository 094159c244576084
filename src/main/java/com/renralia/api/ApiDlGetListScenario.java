package com.renralia.api;

import android.content.Context;

import com.renralia.g.define.define;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバ側へアクセスして必要なデータをゲットする系のAPIクラス.
 *
 */
public class ApiDlGetListScenario {

	/**
	 * キャラクター選択画面用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @param seasonId 選択されたシーズンID
	 * @param url URL
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getCharacterSelectData(Context con, String seasonId, String url) throws JSONException {

		// Sends the app uid and season id as JSON. An IOException yields null rather than an
		// exception.
		JSONObject jsonPost = new JSONObject();
		byte[] getdata = null;

		try {
			// POSTデータの生成
			jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
			jsonPost.put("season_id", seasonId);// シーズンID
			getdata = ApiConnectMgr.httpPostData(url, true, 3002, jsonPost);

		} catch (IOException e) {

		} catch (Throwable th) {
			// Java's precise rethrow limits this to the checked exceptions the try can throw, so
			// declaring only JSONException compiles.
			throw th;
		}

		return getdata;

	}


	/**
	 * キャラクター選択画面の概要読み込み用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @param carId 選択されたキャラクターID
	 * @param url URL
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getCharacterIntroData(Context con, String carId, String url) throws JSONException {

		// Sends the app uid and story id. Null is returned on an IOException.
		JSONObject jsonPost = new JSONObject();
		byte[] getdata = null;

		try {
			// POSTデータの生成
			jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
			jsonPost.put("gstory_id", carId);// ストーリーID
			getdata = ApiConnectMgr.httpPostData(url, true, 3002, jsonPost);

		} catch (IOException e) {

		} catch (Throwable th) {
			throw th;
		}

		return getdata;

	}

	/**
	 * シーズンリスト画面用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getDlSeasonSelectData(Context con) throws JSONException {

		// Uses the fixed define.url_season_list_data and 3005 instead of a caller URL and 3002.
		// Null is returned on an IOException.
		JSONObject jsonPost = new JSONObject();
		byte[] getdata = null;

		try {
			// POSTデータの生成
			jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
			getdata = ApiConnectMgr.httpPostData(define.url_season_list_data,
					true, 3005, jsonPost);

		} catch (IOException e) {

		} catch (Throwable th) {
			throw th;
		}

		return getdata;

	}


	/**
	 * ストーリー選択画面用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @param seasonId シーズンID
	 * @param url URL
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getStorySelectData(Context con, String seasonId,
			String url) throws JSONException {

		// Sends the app uid and season id to the given URL. Null is returned on an IOException.
		JSONObject jsonPost = new JSONObject();
		byte[] getdata = null;

		try {
			// ストーリーリストPOSTデータの生成
			jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
			jsonPost.put("season_id", seasonId);// シーズンID
			getdata = ApiConnectMgr.httpPostData(url, true, 3002,
					jsonPost);

		} catch (IOException e) {

		} catch (Throwable th) {
			throw th;
		}

		return getdata;

	}

	/**
	 * ストーリー概要画面用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @param seasonId シーズンID
	 * @param gstoryId ストーリーID
	 * @param url URL
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getStoryIntroData(Context con, String seasonId, String gstoryId,
			String url) throws JSONException {

		// Sends the app uid, season id and story id. Null is returned on an IOException.
		JSONObject jsonPost = new JSONObject();
		byte[] getdata = null;

		try {
			// POSTデータの生成
			jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
			jsonPost.put("season_id", seasonId);// シーズンID
			jsonPost.put("gstory_id", gstoryId);// ストーリーID
			getdata = ApiConnectMgr.httpPostData(url, true,
					3002, jsonPost);

		} catch (IOException e) {

		} catch (Throwable th) {
			throw th;
		}

		return getdata;

	}

}
