/*
 * Chooses between Unity and V2Player for playback. dlUnSupport starts a background task that posts
 * the app UID to the unsupported-device endpoint, stores the answer in unityUnSupport and
 * preferences, then marks the check finished. switchPlayer waits for that finished flag, and in
 * debuggable builds with the feature on it shows a dialog whose buttons set selectPlayer and
 * onetime. onetime, unityUnSupport and selectPlayer are static and shared by all instances.
 * activity, however, belongs to the instance that called dlUnSupport, so a null argument to
 * switchPlayer relies on that same instance.
 */
package com.renralia.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity/V2Player機能関係
 *
 */
public class FuncV2Player {

    /**
     * 機能名
     */
    private static final String NAME = "V2_PLAYER";

    /**
     * 非対応端末チェック用URL
     */
    private static final String URL = "/cgi-bin/appli/appli_check_deprecated_device.cgi";

    /**
     * 非対応用判定KEY
     */
    private static final String RETURN_KEY = "deprecated_flag";

    /**
     * 非対応用判定VALUE
     */
    private static final String RETURN_VALUE = "1";

    /**
     * 一度だけ通信する
     */
    private static boolean onetime = false;

    /**
     * アクティビティ
     */
    private Activity activity;
    
    /**
     * 未サポートかを保持する
     */
    public static boolean unityUnSupport = false;
    
    /**
     * 選択した方を保持する
     */
    public static boolean selectPlayer = true;
    
    /**
     * 非対応端末チェックを実行する
     * @param newActivity 対象のActivity
     */
    public void dlUnSupport(Activity newActivity) {
    	
    	// While onetime is false, each call resets the finished flag and starts a new task. Once
    	// onetime becomes true, further calls do nothing.
    	if(onetime == false){
    		activity= newActivity;

	        // 未サポート判定を実行する
    		FuncPreferences.saveUnSupportFinish(activity, false);
    		// The finished flag was set to false just before this, so switchPlayer waits for this
    		// run rather than seeing a result saved by an earlier run.
    		new AsyncDlUnSupport().execute();            
    	}
    }
    
    /**
     * 端末情報を送信し、Cgiの結果を取得する
     * @param url Cgiのパス
     * @return Cgiの結果
     */
    private byte[] getUnSupportData(String url) {

		// Returns null when the UID cannot be put into the JSON or the post throws IOException.
		// getData treats null as a failed attempt and retries; other throwables pass up to
		// getData's catch.
		byte[] callBackData = null;
        // パラメータの準備を行う
		JSONObject jsonData = new JSONObject();
		try {
            // dlap_uidを設定する
			jsonData.put("dlap_uid", ApiPreferences.loadAplUid(activity));
		} catch (JSONException e) {
            // パラメータを設定できない場合は通信を行わない
			return callBackData;
		}

		try {
            // 通信を行い結果を取得する
        	callBackData = ApiConnectMgr.httpPostData(url, true, 0,jsonData);
			
		} catch (IOException e) {
             // 再通信のためにヌルを返す
		} catch (Throwable e) {
			// 予期しないエラーは呼び出し元へ投げる
			throw e;
		}
		return callBackData;
	}
	
    /**
     * Cgiの返却結果を処理する 未サポート状態は内部メモリに保存する
     * @param callBackData 未サポートチェックのCGI返却データ
     */
	private  void readCallBackData(byte[] callBackData) {

		try {
			
			// When the parsed object is null, both unityUnSupport and the saved value keep their
			// previous state.
			JSONObject jSonObje = ApiCreateWiget.returnEncodingCode(callBackData);
			
			if(jSonObje != null){
				String returnContent = jSonObje.optString(RETURN_KEY);
	
				// Only the exact text "1" marks the device as unsupported. A missing key yields
				// "", which gives false.
				unityUnSupport = RETURN_VALUE.equals(returnContent);
				//DataSave
				FuncPreferences.saveUnSupport(activity, unityUnSupport);
				
				ApiTraceLog.LogD(activity, "非対応端末チェック： " + unityUnSupport);
			}
			

		} catch (UnsupportedEncodingException e) {
			FuncSendError.writeLog(activity, e);
		} catch (JSONException e) {
			FuncSendError.writeLog(activity, e);
		}
     
		return;
	}
    
    //DlgボタンListener
    private class DialogOnClickListener extends ApiDialogClickListener {
        
    	@Override
    	protected void clickPositive(DialogInterface dialog, int which) {
    		
    		// selectPlayer becomes true only when the device was not marked unsupported. Either
    		// button sets onetime, so the dialog is not shown again and dlUnSupport stops
    		// rerunning.
    		selectPlayer = !unityUnSupport;
    		onetime = true;
    	}
    	
    	@Override
    	protected void clickNegative(DialogInterface dialog, int which) {
    		
    		selectPlayer = false;
    		onetime = true;
    	}
    }
    
    /**
     * Unity/V2Playerをどちらの機能を利用するかをダイアログ表示し、選択する
     * @param paramActivity 対象のActivity
     */
	public void switchPlayer(Activity paramActivity) {
		
		// A null argument falls back to the activity saved by dlUnSupport. The loop below then
		// blocks the calling thread until the background task saves the finished flag as true.
		if (paramActivity == null) {
			paramActivity = activity;
		}
		
		//非対応端末チェックの完了を待つ
		while(FuncPreferences.loadUnSupportFinish(paramActivity) == false){
		}
		
		//全ダイアログ条件をチェック
		if (ApiTraceLog.isDebuggable(paramActivity) == true) {
			if (isProvide(paramActivity) == true) {
				if(onetime == false){
			          		
					// Unsupported devices get a one-button notice, and other devices get a choice
					// between the two players. In non-debuggable builds no dialog appears, and
					// selectPlayer keeps its current value, which starts as true.
					if(unityUnSupport)
					{
			            ApiCreateDialog.showOneButtonDialog(paramActivity, "Unity\u30b5\u30dd\u30fc\u30c8\u5916\u306e\u305f\u3081V2Player\u3092\u4f7f\u7528\u3057\u307e\u3059\u3002",define.COMMON_OK,new DialogOnClickListener());
	
					}
					else
					{
			            
						ApiCreateDialog.showTwoButtonDialog(paramActivity,
		                        "\u3069\u3061\u3089\u306e\u518d\u751f\u6a5f\u80fd\u3092\u4f7f\u7528\u3057\u307e\u3059\u304b\u3002",
		                        "Unity",
		                        "V2Player",
		                        new DialogOnClickListener());
					}
				}
			}
		}
    }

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
     * 未サポートチェック用Asyncクラス
     */
    private class AsyncDlUnSupport extends AsyncTask<Void, Integer, Void> {

        /**
         * activity名
         */
        private static final String VIEW_NAME = "AsyncDlUnSupport";

        /**
         * 送信回数
         */
        private int retryCount = 0;

        @Override
        protected Void doInBackground(Void... value) {
            ApiTraceLog.LogD(activity, VIEW_NAME + " ：doInBackground：START");
            getData();
            
            // Non-debuggable builds show no dialog, so the check is marked done here. Debuggable
            // builds leave onetime for the dialog buttons to set.
            if(ApiTraceLog.isDebuggable(activity) == false){
            	onetime = true;
            }
            
            // The flag is saved after getData whether or not any attempt succeeded, so
            // switchPlayer's wait ends even when every retry fails.
            FuncPreferences.saveUnSupportFinish(activity, true);

            ApiTraceLog.LogD(activity, VIEW_NAME + " ：doInBackground：END");
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(activity, VIEW_NAME + " ：onPostExecute：START");
            ApiTraceLog.LogD(activity, VIEW_NAME + " ：onPostExecute：END");
        }

        /**
         * 通信処理などの次の処理
         */
        private void getData() {
            ApiTraceLog.LogD(activity, "getData：START");
            // retryCount starts at 0 and is tested before each increment, giving at most six
            // attempts: the first plus five retries. A non-null response ends the loop after one
            // parse, even if that parse fails.
            do {
                try {
                    // Exceptions from the post are logged through FuncSendError and count as a
                    // failed attempt. readCallBackData handles its own encoding and JSON errors.
                    byte[] callBackData = getUnSupportData(define.URL_DOMAIN + URL);
                    if (callBackData != null) {
                        readCallBackData(callBackData);
                        break;
                    }
                } catch (Exception e) {
                    // エラー送信しリトライカウントをアップする
                	FuncSendError.writeLog(activity, e);
                }

                ApiTraceLog.LogD(activity, "retryCount : " + retryCount);
                // 再送数が規定値を上回った場合は処理を強制終了する
                if (retryCount >= 5) {
                    break;
                }
                retryCount++;
            } while (true);
            ApiTraceLog.LogD(activity, "getData：END");
        }
    }

}
