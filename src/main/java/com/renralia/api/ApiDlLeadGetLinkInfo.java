package com.renralia.api;

import com.renralia.g.define.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバ側へアクセスして誘導バナー(画像パス・リンク先)を取得するAPIクラス.
 *
 */
public class ApiDlLeadGetLinkInfo {

	/**
	 * 誘導バナー情報の呼び出し依頼を構築します.
	 *
	 * @param id バナー種別(define.EXTRA_BANNER_TYPE 等)
	 * @return byte[] byte配列(lead_img_path、lead_url)。通信できなかった場合はnull
	 * @throws JSONException JSONException
	 */
	public static byte[] getData(int id) throws JSONException {

		JSONObject jsonPost = new JSONObject();
		// POSTデータの生成
		jsonPost.put(define.ALERT_BANNER_PATTERN_TYPE, id);// バナー種別
		return ApiDlGetStatus.post(define.url_get_lead_link, define.RECONNECT_GET_LEAD_LINK, jsonPost);

	}

}
