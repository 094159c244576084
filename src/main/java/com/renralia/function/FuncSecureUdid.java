/*
 * Builds a device key from the SIM subscriber ID, device ID, build serial and ANDROID_ID, then
 * posts it with the app's stored UID to a server on a background thread. registerUDID must run
 * first: it stores the context in a static field, and getTerminalKey reads that field whatever
 * context getUdid is given.
 */
package com.renralia.function;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import org.json.JSONObject;

public class FuncSecureUdid {
	
	/**
	 * 機能名
	 */
	private static final String NAME = "SECURE_UDID";
	
	// コンテキスト
	private static Context context = null;
	
	/**
	 * 機能動作場所
	 * @param Context
	 * @return 機能提供判断
	 */
	static public boolean isProvide(Context context){
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}
	
	/**
	 * 機能設定
	 */
	static public void setProvide(Context context, boolean provide){
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
	
	static public void registerUDID(Context _context) {
		// コンテキストを保持
		context = _context;
		// With the SECURE_UDID setting off, nothing is built or sent.
		if(isProvide(context)){
			ApiTraceLog.LogD(context, "registerUserID：START");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ApiTraceLog.LogD(context," load uid 1 : "+getTerminalKey());
					getUdid(context);
				}
			}).start();
		}
	}
	
	/**
	 * 端末識別キーをサーバーに送信する
	 */
	static public void getUdid(Context context){
		JSONObject Jsondata = new JSONObject();
		
		try{
			Jsondata.put("dlap_uid", ApiPreferences.loadAplUid(context));
			Jsondata.put("device_identifier_key", getTerminalKey());
			// The post is fire-and-forget: no response is read, and any failure, including one
			// while building the key, is only printed.
			ApiConnectMgr.httpPostVoid(define.url_get_udid, true, 0, Jsondata);
		}catch(Exception e){
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		System.gc();
	}
	
	/**
	 * 端末識別作成
	 * @return
	 */
	@SuppressWarnings("deprecation") 
	static public String getTerminalKey(){
		// Uses the static context set by registerUDID, not a parameter.
		TelephonyManager manager = (android.telephony.TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String u_key = "";
		
		String imsi = manager.getSubscriberId();
		String imei = manager.getDeviceId();
		String serial_num = Build.SERIAL;
		String handmade_num = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// 各Stringのnullチェック
		imsi = (imsi == null) ? "_" : imsi+"_";
		imei = (imei == null) ? "_" : imei+"_";
		serial_num = (serial_num == null) ? "_" : serial_num+"_";
		handmade_num = (handmade_num == null) ? "" : handmade_num;
		
		// imsiがnullの場合
		if(imsi == "_"){
			u_key += imsi+imei;
		}else{
			u_key += imsi+imei;
		}
		
		if(imei == "_"){
			u_key += serial_num;
		}else{
			u_key += serial_num;
		}
		
		if(serial_num == "_"){
			u_key += handmade_num;
		}else{
			u_key += handmade_num;
		}
		// The key is the four parts joined in order, whichever branches ran. Example: imsi null,
		// imei "A", serial "B" and ANDROID_ID "C" give "_" + "A_" + "B_" + "C" = "_A_B_C".
		return u_key;
	}
	
}
