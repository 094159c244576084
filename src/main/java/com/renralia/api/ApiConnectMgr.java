package com.renralia.api;

import android.util.Base64;

import com.renralia.g.define.define;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * サーバとの通信と、ID等の文字列変換を行うクラス.
 *
 * POSTはJSONをそのまま本文(UTF-8)で送り、応答はUTF-8のJSONまたはファイルのバイト列をそのまま返します。
 */
public class ApiConnectMgr {

	/** 文字列変換で使う文字コード(読み出し側は "SJIS" で文字列に戻す) */
	private static final Charset PASS_CHARSET = Charset.forName("SJIS");

	/** 変換形式: URLにそのまま載せられるBase64(改行・パディングなし) */
	private static final int PASS_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/**
	 * JSONをPOSTして応答を取得します.
	 *
	 * @param url URL
	 * @param flag 呼び出し元の指定(POSTでは常にtrue。ここでは使わない)
	 * @param reconnectCode 接続種類(define.RECONNECT_*)
	 * @param body 送信するJSON
	 * @return 応答のbyte配列
	 * @throws IOException 接続できない、HTTP 200以外、または通信が途中で失敗した場合
	 */
	public static byte[] httpPostData(String url, boolean flag, int reconnectCode, JSONObject body) throws IOException {
		HttpURLConnection connection = openConnection(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] postData = body.toString().getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(postData.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(postData);
			} finally {
				out.close();
			}
			return readResponse(connection, url, reconnectCode);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * JSONをPOSTします。応答は読み捨てます.
	 *
	 * @param url URL
	 * @param flag 呼び出し元の指定(ここでは使わない)
	 * @param reconnectCode 接続種類
	 * @param body 送信するJSON
	 * @throws IOException 通信に失敗した場合
	 */
	public static void httpPostVoid(String url, boolean flag, int reconnectCode, JSONObject body) throws IOException {
		httpPostData(url, flag, reconnectCode, body);
	}

	/**
	 * GETで応答を取得します.
	 *
	 * @param url URL
	 * @param flag 呼び出し元の指定(GETでは常にfalse。ここでは使わない)
	 * @param reconnectCode 接続種類
	 * @return 応答のbyte配列
	 * @throws IOException 接続できない、HTTP 200以外、または通信が途中で失敗した場合
	 */
	public static byte[] httpGetData(String url, boolean flag, int reconnectCode) throws IOException {
		HttpURLConnection connection = openConnection(url);
		try {
			connection.setRequestMethod("GET");
			return readResponse(connection, url, reconnectCode);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 文字列をURLやメール本文に載せられる形に変換します。decodeで元に戻ります.
	 *
	 * @param str 変換する文字列
	 * @return 変換後の文字列(Shift_JISのバイト列をURL用Base64にしたもの)
	 */
	public static String pass(String str) {
		return Base64.encodeToString(str.getBytes(PASS_CHARSET), PASS_FLAGS);
	}

	/**
	 * passで変換した文字列のバイト列を元のShift_JISのバイト列に戻します.
	 *
	 * @param data passの結果のバイト列
	 * @return 元の文字列のShift_JISバイト列
	 */
	public static byte[] decode(byte[] data) {
		return Base64.decode(data, PASS_FLAGS);
	}

	/**
	 * 課金サーバの応答をJSON文字列にします。応答は他のAPIと同じくそのままのJSONです.
	 *
	 * @param response 応答の本文
	 * @return JSON文字列
	 */
	public static String decodeGetString(String response) {
		return response;
	}

	/** タイムアウトを設定した接続を作成 */
	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(define.CONNECT_TIMEOUT);
		connection.setReadTimeout(define.CONNECT_TIMEOUT);
		connection.setUseCaches(false);
		return connection;
	}

	/** 応答の読み込み。HTTP 200以外はIOException */
	private static byte[] readResponse(HttpURLConnection connection, String url, int reconnectCode) throws IOException {
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " (" + reconnectCode + ") : " + url);
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int length;
			while ((length = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, length);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
