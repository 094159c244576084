/*
 * Reports to a server how the app was running when a push notification opened it. It uses a stored
 * reserve ID and an open-pattern code: "1" when the app was active, "2" when it was in the
 * background, and "3" before any running state was set. pushOpenResult stores both values and
 * raises the stored push flag. The send then happens at once for "1", later from
 * setRunningFlag(true) for "2", or from inActiveSendPushResult for "3". Sends run on a worker
 * thread guarded by now_send_flag, and a server result of 0 clears all stored push data through
 * finish.
 */
package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncPushOpenResult {

	/**
	 * 機能名
	 */
	private static final String NAME = "PUSH_OPEN_RESULT";
	
	/**
	 * レスポンスキー
	 */
	private static final String KEY_RESULT = "result";
	
	/**
	 * プッシュ起動IDキー
	 */
	private static final String PUSH_OPEN_KEY_ACTIVE = "1";
	
	/**
	 * プッシュ起動IDキー
	 */
	private static final String PUSH_OPEN_KEY_BACK = "2";
	
	/**
	 * プッシュ起動IDキー
	 */
	private static final String PUSH_OPEN_KEY_INACTIVE = "3";
	
	/**
	 * 機能使用設定
	 */
	private static boolean provide = false;
	
	/**
	 * 接続リトライカウント
	 */
	protected static int connectRetryCount = 0;
	
	/**
	 * 起動ステータスフラグ
	 */
	private static String running_flag = PUSH_OPEN_KEY_INACTIVE;
	
	/**
	 * アプリ非アクティブ時の送信フラグ
	 */
	static public boolean inactive_send_flag = false;
	
	/**
	 * 送信中フラグ
	 */
	private static boolean now_send_flag = false;
	
	/**
	 * 機能動作場所
	 * @param Context
	 * @return 機能提供判断
	 */
	static public boolean isProvide(Context context){
		// Reloads the stored on/off setting on each call and caches it in provide.
		provide = FuncPreferences.loadFunctionProvide(context, NAME);
		return provide;
	}
	
	/**
	 * 機能設定
	 */
	static public void setProvide(Context context, boolean provide){
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
	
	
	/**
	 * プッシュ起動取得
	 */
	static public void pushOpenResult(Context context,String reserve_id) {
		if(isProvide(context)){
			// With no pending push recorded, leftover reserve ID and pattern from an earlier push
			// are cleared before the new ones are saved.
			if(!FuncPreferences.loadPushFlag(context)){
				finish(context);
			}
			FuncPreferences.savePushReserveId(context,reserve_id);
			// The pattern recorded is the running state at this moment; it stays "3" until
			// setRunningFlag is first called.
			FuncPreferences.savePushOpenPatternId(context,running_flag);
			// An empty reserve ID leaves the push flag unset, so none of the send paths will fire
			// for it.
			if(!"".equals(FuncPreferences.loadPushReserveId(context))){
				FuncPreferences.savePushFlag(context, true); 
				if(PUSH_OPEN_KEY_ACTIVE.equals(FuncPreferences.loadPushOpenPatternId(context))){
					sendPushResult(context);
				}
			}
		}
	}
	
	/**
	 * 起動ステータス変換
	 */
	static public void setRunningFlag(Context context,boolean flag){
		
		// true maps to "1" (active) and false to "2" (background); this method sets only those two
		// values.
		if(flag){
			running_flag = PUSH_OPEN_KEY_ACTIVE;
		}else{
			running_flag = PUSH_OPEN_KEY_BACK;
		}
		ApiTraceLog.LogD(context, NAME + " running_flag : " + running_flag);
		// A push that opened while the app was in the background is sent once the app becomes
		// active again.
		if(running_flag == PUSH_OPEN_KEY_ACTIVE && PUSH_OPEN_KEY_BACK.equals(FuncPreferences.loadPushOpenPatternId(context))){
			if(!"".equals(FuncPreferences.loadPushReserveId(context))){
				sendPushResult(context);
			}
		}
	}
	
	/**
	 * アプリ非アクティブ状態時送信フラグ
	 */	
	static public void isInActiveSendFlag(Context context){
		// Snapshots whether a push is pending; inActiveSendPushResult sends only while this
		// snapshot is true, so this must be called before it.
		if(FuncPreferences.loadPushFlag(context)){
			inactive_send_flag = true;
		}else{
			inactive_send_flag = false;
		}
	}
	
	/**
	 * アプリ非アクティブ状態時送信
	 */	
	static public void inActiveSendPushResult(Context context){
		if(inactive_send_flag && PUSH_OPEN_KEY_INACTIVE.equals(FuncPreferences.loadPushOpenPatternId(context)) && running_flag == PUSH_OPEN_KEY_ACTIVE){
			if(!"".equals(FuncPreferences.loadPushReserveId(context))){
				// Cleared before sending so this path sends once per snapshot.
				inactive_send_flag = false;
				sendPushResult(context);
			}
		}
	}
	
	/**
	 * プッシュ起動結果送信
	 */
	static public void sendPushResult(final Context context) {
		// now_send_flag keeps a second sender thread from starting. It is cleared when the send ends.
		if(FuncPreferences.loadPushFlag(context) && !now_send_flag){
			now_send_flag = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int returnValue = postSendPushOpenResult(context);
					// Only result 0 counts as done; any other code, including -1 for no response,
					// keeps the stored data and frees the guard so a later call can try again.
					if (returnValue == 0) {
						finish(context);
			    	} else {
			    		now_send_flag = false;
			    	}
				}
			}).start();
		}
	}
	
	/**
	 * プッシュ送信結果
	 */
	private static int postSendPushOpenResult(Context context){
		// -1 means the request body could not be built or no response arrived.
		int resultCode = -1;
		byte [] data = null;
		JSONObject json = new JSONObject();		
		try {
			json.put("dlap_uid", ApiPreferences.loadAplUid(context));
			json.put("reserve_id", FuncPreferences.loadPushReserveId(context));
			json.put("open_pattern_id", FuncPreferences.loadPushOpenPatternId(context));
		} catch (JSONException e) {
			return resultCode;
		}
		// 規定回数まで送信を試みる
		connectRetryCount = 0;
		// The counter starts at 0, so at most four requests are made: each null response or
		// exception adds one, and the first non-null response breaks out with data set.
		while (connectRetryCount < 4) {
			try {
				data = ApiConnectMgr.httpPostData(define.url_push_open_result , true, 3001, json);
				if (data == null) {
					connectRetryCount++;
					continue;
				}
				connectRetryCount = 0;
	        } catch (Exception e) {
	        	if (connectRetryCount >= 4) {
	        		connectRetryCount = 0;
	        		break;
	        	}
	        	connectRetryCount++;
	        	continue;
	        }
			break;
    	}
		if (data != null) {
			try {
				JSONObject result = ApiCreateWiget.returnEncodingCode(data);
				// optInt yields 0 when "result" is absent, which sendPushResult handles the same
				// as a reply of 0.
				resultCode = result.optInt(KEY_RESULT);
			} catch (Exception e) {
				;
			}
		}

		return resultCode;
		
	}
	
	
	/**
	 * PUSH情報の初期化・後始末
	 * @param context
	 */
	private static void finish(Context context){
		// Resets the stored push state and the send guard; also runs on the worker thread after a
		// successful send.
		FuncPreferences.savePushFlag(context, false); 
		FuncPreferences.savePushReserveId(context,""); 	
		FuncPreferences.savePushOpenPatternId(context,""); 
		now_send_flag = false;
	}
}
