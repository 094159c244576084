/*
 * Downloads the scenario blob for the current story type and app name and saves it as
 * SCENARIO_FILE. downloadScenarioFromSever first polls the app status to refresh the force-update
 * and maintenance flags, returning false when either is set, then replaces the shared resource
 * tables and fetches the file, retrying through a reconnect dialog. connectErrorCount is static
 * and shared by both retry loops, and each loop resets it on success or when giving up. The method
 * returns true only when data was fetched and saved.
 */
package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.v2api.ApiDlConnectData;
import com.renralia.v2api.ApiErrorDialog;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.io.InterruptedIOException;
import java.util.Hashtable;

import org.json.JSONObject;

public class ScriptDlScenarioFromServer {

	/**
	 * Shared by the status loop and the download loop; the only method that changes it is
	 * synchronized on the class, so concurrent callers cannot interleave updates.
	 */
	private static int connectErrorCount = 0;

	/**
	 * ゲームのシナリオデータをサーバーから読み込む
	 * @return boolean
	 * @throws Exception
	 */
	public synchronized static boolean downloadScenarioFromSever() throws Exception {
		boolean result = true;
		byte[] data = null;
		// 一連のデータがダウンロードされる直前にforceupdateをチェック
		try {
			byte[] callBackData = null;
			// Leaves on the first parsed reply, on an unparsable reply, or when connectErrorCount
			// reaches 4.
			while(true) {
				callBackData = ApiDlGetStatus.getAppliStatus( ApiPackageMgr.getMainView().activity );
				if ( callBackData != null ) {
					ApiTraceLog.LogD( ApiPackageMgr.getMainView().activity, "forceUpdateVersionCheck：GET DATA" );
					if ( readCallBackVersionData(callBackData) ) {
						// 読み込み成功時にのみブレイク
						connectErrorCount = 0;
						ApiTraceLog.LogD( ApiPackageMgr.getMainView().activity, "forceUpdateVersionCheck：RESOLVE DATA" );
						break;
					}
					else {
						ApiTraceLog.LogD( ApiPackageMgr.getMainView().activity, "forceUpdateVersionCheck：NOT RESOLVE DATA" );
						// An undecodable reply is not retried; readCallBackVersionData returned
						// before touching the flags, so they keep their previous values.
						ApiErrorDialog.createDialog( 2022 );
						break;
					}
				}
				else {
					ApiTraceLog.LogD( ApiPackageMgr.getMainView().activity, "forceUpdateVersionCheck：CONNECT ERROR" );
					// A null reply is retried at once, with no delay between attempts.
					connectErrorCount++;
				}
				// 接続に失敗した場合の処理
				if ( connectErrorCount >= 4) {
					// After four counted failures the status check gives up, but execution still
					// continues to the flag check below.
					connectErrorCount = 0;
					ApiErrorDialog.createDialog( 2022 );
					break;
				}
			}
		} catch ( Exception e ) {
			FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
			// An exception from the status check, including one rethrown by
			// readCallBackVersionData, is logged and shown but does not stop the download.
			ApiErrorDialog.createDialog( 2022 );
		}
		
		// メンテナンス or 強制アップデートのチェック
		if( ApiDlConnectData.isForceUpdate() || ApiDlConnectData.isMaintenance() ) {
			// Returning false here sends preparePlayGameScenario into its maintenance or
			// force-update teardown.
			return false;
		}

		// メモリの開放
		ApiScriptGameData.gameResPos = null;
		ApiScriptGameData.gameResSize = null;
		// While this flag is true the download counts as in progress; if it is false right after
		// httpGetData returns, the attempt is routed to the catch below like a connection failure.
		ApiGameData.dlExecuteFlag = true;

		// メモリーのアロケーションを行う
		ApiScriptGameData.gameResPos = new Hashtable<String, Integer>();
		ApiScriptGameData.gameResSize = new Hashtable<String, Integer>();
		System.gc();

		// シナリオのデータ取得
		String url = new StringBuffer().append( ApiDlConnectData.urlScriptDl ).append( ApiGameData.gstory_type_id ).append( "/" ).append( ApiGameData.app_name ).append( ".dat" ).toString();

		System.gc();
		// A null result without an exception repeats the request without counting; each exception
		// either shows the reconnect dialog and waits, or, once five failures are counted, shows a
		// final error dialog and leaves the loop.
		while( true ) {
			// HttpConnect
			try {
				data = ApiConnectMgr.httpGetData( url, false, 3022 );
				if ( !ApiGameData.dlExecuteFlag ) {
					throw new InterruptedIOException();
				}
				if (data != null) {
					connectErrorCount = 0;
					break;
				}
			} catch (Exception e) {
				if ( 5 <= connectErrorCount ) {
					connectErrorCount = 0;
					FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
					ApiErrorDialog.createDialog( 2022 );
				}
				else {
					connectErrorCount++;
					ApiGameData.reconnectFlg = false;
		    		// 再接続ダイアログの表示
					ApiErrorDialog.createErrorDialog( 2047, 3022 );
					// Spins until the reconnect dialog sets ApiGameData.reconnectFlg, which was
					// cleared just above.
					while( !ApiGameData.reconnectFlg ) {}
					// A false connectErrorFlg retries the request; a true one falls through to the
					// break.
					if( !ApiGameData.connectErrorFlg ) {
						continue;
					}
				}
				break;
			}
		}

		if( data != null ) {
			try {
				// Saved under SCENARIO_FILE, the name convertGameData's type 2 reads back;
				// dlScenarioFlag and the stored preference record the finished download.
				ApiBitmapByte.saveFileData( ApiPackageMgr.getMainView().activity, "SCENARIO_FILE", data );
				ApiGameData.dlScenarioFlag = 1;
				ScriptPreferences.saveDownloadScenarioFlag( ApiPackageMgr.getMainView().activity );
			} catch( Exception e ) {
				FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
				ApiErrorDialog.createDialog( 1027 );
				result = false;
			}
		}
		else {
			System.gc();
			result = false;
		}
		return result;
	}
	
	/**
	 * Decodes the status reply through ApiCreateWiget.returnEncodingCode and copies the
	 * force-update flag, plus the maintenance flag outside debuggable builds, into
	 * ApiDlConnectData; it returns false only when decoding yields null, and rethrows any
	 * exception to the caller's catch.
	 */
	private static boolean readCallBackVersionData(byte[] callBackData) throws Exception {
		try {
			//status版
			boolean ret = false;
			JSONObject json_data = ApiCreateWiget.returnEncodingCode( callBackData );
			if ( json_data != null ) {
				// optInt gives 0 when the key is absent or not numeric, so a reply missing the key
				// clears the stored flag to 0.
				ApiDlConnectData.forceUpdateFlag = json_data.optInt( define.UPDATEFLAG_PARAM );
				ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "************getStatus************" );
		    	ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "forceUpdateFlag:" + ApiDlConnectData.forceUpdateFlag );
		    	ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "*********************************" );
		    	// デバッグ時以外はメンテナンスフラグを取得
		    	if ( !ApiTraceLog.isDebuggable( ApiPackageMgr.getMainView().activity ) ) {
		    		ApiDlConnectData.maintenanceFlag = json_data.optInt( define.MAINTENANCE_PARAM );
		    	}
		    	ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "************getStatus************" );
		    	ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "maintenanceFlag:" + ApiDlConnectData.maintenanceFlag );
		    	ApiTraceLog.LogV( ApiPackageMgr.getMainView().activity, "*********************************" );
				ret = true;
			}
			return ret;
		} catch (Exception e) {
			throw e;
		}
	}
}
