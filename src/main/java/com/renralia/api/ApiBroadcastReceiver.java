package com.renralia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralia.function.FuncPushOpenResult;

/**
 * homeボタン押下（ACTION_CLOSE_SYSTEM_DIALOGS）のレシーバ
 * 
 * Registered by AppKoiGame.resistHomeButtonReceiver. On the home button the app goes to the
 * background, so it does what AppKoiGame.onStop does then.
 */
public class ApiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {
		if ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals( intent.getAction() ) ) {
			ApiTraceLog.LogD( context, "ApiBroadcastReceiver：" + intent.getAction() );
			// メニューBGMを停止し、起動中フラグを落とす
			ApiMediaMgr.stopMenuModeBGM();
			FuncPushOpenResult.setRunningFlag( context, false );
		}
	}
}
