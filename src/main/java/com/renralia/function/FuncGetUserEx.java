/*
 * Registers the app user with a server and reads a time zone number from the reply.
 * registrationUserEx first checks the stored provide flag. It then starts a background thread that
 * calls sendUserEx to post the stored user ID, locale and device time as JSON. Any non-null reply
 * bytes go to readCallBackTimeZoneData, which parses them and only logs the time zone number.
 * setProvide and isProvide share one boolean kept through FuncPreferences, so setProvide(true)
 * must have been saved before registration does anything.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APL起動管理ユーティリティクラス
 *
 */
public class FuncGetUserEx {

	/** APL起動管理機能 */
	private static final String NAME = "GET_USER_EX";

	// JSONの各項目名
	/** Json 引数 タイムゾーン */
	public static String TIME_ZONE_NUMBER_PARAM = "time_zone_number";
	/** Json 引数 結果 */
	public static final String RESULT_PARAM = "result";
	/** Json 引数 国コード */
	public static final String COUNTRY_CODE_PARAM = "country_code";
	/** Json 引数 言語コード */
	public static final String LANGUAGE_CODE_PARAM = "language_code";
	/** Json 引数 現在時刻 */
	public static final String DEVICE_TIME_PARAM = "device_time";
	
	/**
	 * 機能提供可否取得処理.
	 *
	 * @param context コンテキスト
	 * @return 提供可否true/false
	 */
	public static boolean isProvide( final Context context) {
		// Reads the flag stored under "FUNC_" plus NAME, so it is false until setProvide(true) has
		// been saved.
		return FuncPreferences.loadFunctionProvide( context, NAME);
	}

	/**
	 * 機能提供設定処理.
	 *
	 * @param context コンテキスト
	 * @param provide 提供可否true/false
	 */
	public static void setProvide( final Context context, final boolean provide) {
		FuncPreferences.saveFunctionProvide( context, NAME, provide);
	}
	
	/**
	 * APLユーザーID登録処理
	 *
	 * @param context コンテキスト
	 */
	public static void registrationUserEx( final Context context ) {
		if ( isProvide( context ) == false ) {
			return;
		}
		
		// The post runs on a new thread, so this method returns at once, and neither the reply nor
		// the boolean from readCallBackTimeZoneData reaches the caller.
		Thread t = new Thread() {
			public void run() {
				try {
					// APLユーザーIDの送信
					final byte[] callBackData = sendUserEx( context );
					// A null reply, as when sendUserEx caught an IOException, skips parsing
					// entirely.
					if ( callBackData != null ) {
						// JSON取得
						readCallBackTimeZoneData( context, callBackData );
					}							
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// A JSONException here comes from the put calls in sendUserEx, because
					// readCallBackTimeZoneData catches its own errors.
					e.printStackTrace();
				} 
			}
		};
		t.start();
	}
	
	/**
	 * APLユーザーID登録のレスポンスからJSONでTimezoneを取得します
	 *
	 * @param context コンテキスト
	 * @param _sReturnData 結果
	 * @throws UnsupportedEncodingException 文字コードのエラー
	 * @throws JSONException JSONのエラー
	 */
	protected static boolean readCallBackTimeZoneData( final Context context, final byte[] _sReturnData) throws UnsupportedEncodingException, JSONException {
		JSONObject jsonObject = null;
		try {
			// バイトデータをJSONに変換
			jsonObject = ApiCreateWiget.returnEncodingCode( _sReturnData );
			
			// json変換できていたらデータ読み込み
			if ( jsonObject != null && jsonObject.has( RESULT_PARAM ) ) {
				// optInt yields 0 when time_zone_number is absent or not numeric, so a reply
				// holding only result logs 0 and still returns true.
				final int time_zone_number = jsonObject.optInt( TIME_ZONE_NUMBER_PARAM );
				// Timezoneをログに出す
				ApiTraceLog.LogD( context, "time_zone_number:" + time_zone_number );
				
				return true;
			} else {
				// Reached when the bytes do not convert to a JSON object or the object has no
				// result key.
				return false;
			}
		} catch (Exception e) {
			// Any parse error is caught here, so the declared exceptions do not leave this method
			// and the caller just sees false.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * APLユーザーIDの送信を実施し、レスポンスデータ(json)を受け取る
	 *
	 * @param context アプリケーションコンテキスト
	 * @throws JSONException
	 * @return レスポンスデータ
	 */
	@SuppressLint("SimpleDateFormat")
	public static byte[] sendUserEx( Context context ) throws JSONException {		
		JSONObject jsonData = new JSONObject();
		long dateTaken = System.currentTimeMillis();
		Date date = new Date(dateTaken);
		// The pattern uses the device's default time zone and locale, so device_time is local
		// wall-clock time with a 24-hour hour field.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		byte[] getData = null;

		// json組み立て
		try {
			// A JSONException from any of these puts skips the post and propagates to the caller,
			// since only IOException is caught below.
			jsonData.put("dlap_uid", ApiPreferences.loadAplUid( context ) );
			jsonData.put( LANGUAGE_CODE_PARAM, Locale.getDefault().getLanguage() );
			jsonData.put( COUNTRY_CODE_PARAM, Locale.getDefault().getCountry());
			jsonData.put( DEVICE_TIME_PARAM, simpleDateFormat.format( date ) );
		
			// An IOException leaves getData null, and that null is what registrationUserEx tests
			// to skip parsing.
			getData = ApiConnectMgr.httpPostData( define.url_appli_reg_device_ex, true, 3011, jsonData );

		} catch (IOException e) {
		}
		
		return getData;
	}	
	
}
