package com.renralia.api;

import android.content.Context;

import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバ側へアクセスしてアプリ・ユーザーの状態を取得する系のAPIクラス.
 *
 */
public class ApiDlGetStatus {

	/**
	 * ユーザーIDの発行依頼を構築します.
	 *
	 * @param con Context
	 * @param uid 現在のユーザーID(未発行は空文字)
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getUserId(Context con, String uid) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", uid);
		return post(define.url_get_userId, define.RECONNECT_FUNCTION, jsonPost);
	}

	/**
	 * アプリの状態(強制アップデート・メンテナンス)の確認依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getAppliStatus(Context con) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
		jsonPost.put(define.APPVER_PARAM, ApiUtility.getApplicationVersion(con));// アプリバージョン
		return post(define.url_appli_check_status, define.RECONNECT_FORCE_UPDATE, jsonPost);
	}

	/**
	 * TOP画面用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getStatus(Context con) throws JSONException {

		return post(define.url_get_status, define.RECONNECT_GETSTATUS, createStatusData(con));
	}

	/**
	 * TOP画面(複数バナー)用のデータ呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getStatusMultiBanner(Context con) throws JSONException {

		JSONObject jsonPost = createStatusData(con);
		jsonPost.put(define.BANNER_PATTERN_TYPE, 2);// 2枠バナー
		return post(define.url_get_status, define.RECONNECT_GETSTATUS, jsonPost);
	}

	/**
	 * 規約同意状況の確認依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] checkPolicyAgreement(Context con) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
		return post(define.url_policy_check_agreement, define.RECONNECT_POLICY_AGREEMENT, jsonPost);
	}

	/**
	 * 規約同意の登録依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] regPolicyAgreement(Context con) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
		return post(define.url_policy_reg_agreement, define.RECONNECT_POLICY_AGREEMENT, jsonPost);
	}

	/**
	 * 初回ダウンロードのファイルリスト呼び出し依頼を構築します.
	 *
	 * @param con Context
	 * @return byte[] byte配列
	 * @throws JSONException JSONException
	 */
	public static byte[] getFirstDlData(Context con) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
		return post(define.url_download_list, define.RECONNECT_VIEW_DOWNLOAD_LIST, jsonPost);
	}

	/**
	 * TOP画面用のPOSTデータ(ユーザーID、アプリバージョン、登録済みの名前・メール設定、プッシュ通知トークン)を生成します.
	 */
	private static JSONObject createStatusData(Context con) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		jsonPost.put("dlap_uid", ApiPreferences.loadAplUid(con));
		jsonPost.put(define.APPVER_PARAM, ApiUtility.getApplicationVersion(con));
		jsonPost.put(define.LAST_NAME, ApiPreferences.loadPlayLastName(con));
		jsonPost.put(define.FIRST_NAME, ApiPreferences.loadPlayFirstName(con));
		jsonPost.put(define.MAIL_ADDRESS, ApiPreferences.loadMailAddress(con));
		jsonPost.put(define.MAIL_MAG_FLAG, ApiPreferences.loadMailMagagineFlag(con) ? 1 : 0);
		jsonPost.put(define.CHARA_MAIL_FLAG, ApiPreferences.loadCharaMailFlag(con) ? 1 : 0);
		jsonPost.put(define.DEVICE_TOKEN, ApiPreferences.loadPushToken(con));
		return jsonPost;
	}

	/**
	 * POSTして応答を返します。通信できなかった場合はnull(呼び出し元で再接続).
	 */
	static byte[] post(String url, int reconnectCode, JSONObject jsonPost) {

		byte[] getdata = null;
		try {
			getdata = ApiConnectMgr.httpPostData(url, true, reconnectCode, jsonPost);
		} catch (IOException e) {

		}
		return getdata;
	}

}
