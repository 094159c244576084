/*
 * Sends the player's choice answers and flags to the set-status URL and copies the server's reply
 * into ApiGameData. getDlSetStatus() builds one JSON object, posts it with up to five
 * dialog-confirmed retries, then reads next scenario, genre, season and end or clear flags from
 * the decoded response. connectErrorCount is static, so it carries over between calls until a
 * success or a final failure resets it.
 */
package com.renralia.v2api;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.function.FuncSendError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************************
* Description : 通信のセットステータスクラス
*****************************************************************************/
public class ApiSetStatus {

	private static final String		SET_FLAG_PARAM			 = "set_flag";				// セットするフラグ
	private static final String		CHOICE_ANSWER_PARAM		 = "choice_answer";			// 回答
	private static int 				connectErrorCount 		 = 0;						// 通信のエラー回数
	/**
	 * セットステータス
	 */
	public static void getDlSetStatus() {
		
    	byte []   retData = null;
    	JSONArray   JsonSenddata = new JSONArray();
	    JSONObject  Jsondata     = new JSONObject();
    	JSONObject  JsonChoiceAnswer      = new JSONObject();
	    
	    // 回答が0のところで打ち切る
	    for(int i=0;i<ApiGameData.select_selected.length-1 && ApiGameData.select_selected[i+1] != 0;i+=2){
	    	try {
				JsonChoiceAnswer.put(Integer.toString(ApiGameData.select_selected[i]), Integer.toString(ApiGameData.select_selected[i+1]));
			} catch (JSONException e) {
				// 初期化がエラーの場合
				FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
			}
	    }
	    try {
	        Jsondata.put("dlap_uid", ApiGameData.account);
	        Jsondata.put("gstory_type_id", ApiGameData.gstory_type_id);
	        Jsondata.put(SET_FLAG_PARAM, ApiGameData.setFlag);
	        Jsondata.put("scenario_id", ApiGameData.app_name);
	        Jsondata.put(CHOICE_ANSWER_PARAM, JsonChoiceAnswer);

	        JsonSenddata.put(Jsondata);
	    } catch (Exception e) {
			// 初期化がエラーの場合
			FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
			ApiErrorDialog.createDialog(V2Define.EXCEPTION_APISETSTATUS);
	    }
	    
	    // 通信エラーが5回になるまで再接続する
	    while(true) {
			try {
				// ステータスを送信する
				retData = ApiConnectMgr.httpPostData(ApiDlConnectData.urlSetStatus, true, V2Define.RECONNECT_SET_STATUS, Jsondata);
				
				// データが帰ってこなかったときのチェック
				if(retData == null) {
					// A null response is handled as a connection error.
					throw new Exception("retData is null");
				}
				
				connectErrorCount = 0;
				break;
				
			// 通信エラーが出たときの処理	
			} catch (Exception e ) {
				// The count goes from 1 to 5 over the first five failures, each showing a timeout
				// dialog; the sixth failure finds 5 and gives up, so there are at most six
				// attempts.
				if(5 <= connectErrorCount) {
					connectErrorCount = 0;
					FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
					ApiErrorDialog.createDialog(V2Define.EXCEPTION_CONNECT_APISETSTATUS);
				    break;
				} else {
					connectErrorCount++;
					// リコネクトフラグをFALSE
					ApiGameData.reconnectFlg  = false;
					ApiErrorDialog.createErrorDialog(V2Define.EXCEPTION_CONNECT_TIMEOUT, V2Define.RECONNECT_SET_STATUS);
					// Spins until reconnectFlg becomes true, which nothing in this method sets,
					// once the dialog is answered; connectErrorFlg then chooses between retrying
					// and stopping.
					while(!ApiGameData.reconnectFlg) {
						// ダイアログの応答を待つ
					}
					
					// リコネクトのときのエラーを処理する
					if(!ApiGameData.connectErrorFlg) {
						continue;
					} else {
						break;
					}
					
				}
			} 
	    }
	    
	    try {
	    	JSONObject play_data  = ApiCreateWiget.returnEncodingCode(retData);
			if(play_data != null){
				// optString and optInt return "" and 0 for missing keys, so absent fields
				// overwrite the previous values with those defaults rather than keeping them.
				ApiGameData.next_scenario_id = play_data.optString("next_scenario_id");
				ApiGameData.chara_choice_flag = play_data.optString("route_clear_flag");
				ApiGameData.scenario_play_end_flag = play_data.optString("scenario_play_end_flag");
				ApiGameData.gstory_type_id = play_data.optInt("next_gstory_type_id");
				ApiGameData.scenario_clear_flag = play_data.optString("clear_flag");
				ApiGameData.next_free_play_flag = play_data.optString("next_free_play_flag");
				ApiGameData.next_genre_id = play_data.optString("next_genre_id");
				ApiGameData.next_season_id = play_data.optString("next_season_id");
				ApiGameData.free_play_end_flag = play_data.optString("free_play_end_flag");
				ApiGameData.return_view_id = play_data.optInt("return_view_id");
			}
	    } catch ( Exception e ) {
			// 応答の解析がエラーの場合
			FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, e);
			ApiErrorDialog.createDialog(V2Define.EXCEPTION_APISETSTATUS);
	    }

		 System.gc();
	}
}
