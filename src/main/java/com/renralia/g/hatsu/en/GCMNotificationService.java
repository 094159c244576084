/*
 * Started service that shows a pushed message as a long toast and then reports the push as opened,
 * using the message and reserve_id extras that GCMIntentService puts on the intent.
 */
package com.renralia.g.hatsu.en;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.renralia.function.FuncPushOpenResult;

/**
 * 受信した通知をローカルでToast表示させるクラス
 *
 */
public class GCMNotificationService extends Service {

	/**
	 * Binderオブジェクト
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 通知をToastで表示する
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can be handed a null intent; it is passed straight to the superclass
		// with no toast.
		if ( intent == null ) {
			return super.onStartCommand(intent, flags, startId);
		}
		String notificationContents = intent.getStringExtra("message");
    	String reserve_id = intent.getStringExtra("reserve_id");
    	// Only a non-null, non-empty message leads to the toast, the open report and stopSelf;
    	// otherwise the service is left running.
    	if (notificationContents != null && !"".equals(notificationContents)) {
    		Toast.makeText( getApplicationContext(), notificationContents, Toast.LENGTH_LONG ).show();
	    	// プッシュ開封結果の送信
	    	FuncPushOpenResult.pushOpenResult(getApplicationContext(), reserve_id);
	    	// サービス停止
	    	this.stopSelf( startId );
    	}
    	return super.onStartCommand(intent, flags, startId);
	}
}
