/*
 * Receives GCM push messages and turns each into visible output. For a RECEIVE intent, onMessage
 * either forwards the message text and reserve id to GCMNotificationService for a toast, or lets
 * FuncRichPush show it, depending on FuncRichPush.isShow. In both cases it then posts a status-bar
 * notification that opens ViewStart with a notification extra set to true. The registration,
 * unregistration and error callbacks do nothing.
 */
package com.renralia.g.hatsu.en;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renralia.function.FuncRichPush;
import com.renralia.g.define.define;

/**
 * GCM通知受信用クラス
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * コンストラクタ
	 */
	public GCMIntentService() {
		/**
		 *  SenderIDを引数にスーパークラスのコンストラクタを呼び出し
		 */
		super("YOUR_GCM_SENDER_ID");
	}
	
	/**
     * デバイスをGCMサーバーに登録すると呼び出されます.
     *
     * @param context   呼び出し元のコンテキスト
     * @param registrationId デバイスのregistration ID
     */
	@Override
	protected void onRegistered(Context context, String registrationId) { }
	
	/**
     * デバイスをGCMサーバーから登録解除すると呼び出されます.
     *
     * @param context   呼び出し元のコンテキスト
     * @param registrationId デバイスのregistration ID
     */
	@Override
	protected void onUnregistered(Context context, String registrationId) { }

	/**
     * メッセージを受信した時に呼び出されます.
     *
     * @param context 呼び出し元のコンテキスト
     * @param intent  GCMから受信したメッセージ
     */
	@Override
	protected void onMessage(Context context, Intent intent) {
		if ( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") ) {
		    String notificationContents = intent.getStringExtra("message");
		    String reserve_id = intent.getStringExtra("reserve_id");
		    // 汎用プッシュの"フォアグランド状態で受け取っても通知を表示させる設定"か定義されてなければ
		    if ( !FuncRichPush.isShow(getApplicationContext(), intent) ) {
		    	// Explicit intent to the toast service; the two extras use the same keys that
		    	// GCMNotificationService reads back.
		    	Intent notificationIntent = new Intent(getApplicationContext(), GCMNotificationService.class);
		    	notificationIntent.putExtra( "message", notificationContents );
		    	notificationIntent.putExtra( "reserve_id", reserve_id );
		    	startService( notificationIntent );
		    }
		    else {
		      	FuncRichPush.show(this.getApplicationContext(), intent);
		    }
		    // Notification
		    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    // The ticker text comes from define.NOTIFICATION_MESSAGE, while the body set below is
		    // the pushed message itself.
		    Notification n = new Notification(R.drawable.icon_96, define.NOTIFICATION_MESSAGE, System.currentTimeMillis());
		    Intent i = new Intent();
		    // ステータスバーを選択した時に起動するクラスを指定(ここではViewStart)
		    i.setClassName(getApplication(), "com.renralia.g.hatsu.en.ViewStart");
		    i.setAction("android.intent.action.MAIN");
		    i.addCategory("android.intent.category.LAUNCHER");
		    // プッシュ通知をきっかけに起動されたことを示す
		    i.putExtra("notification", true);
		    // Pending Intentの作成
		    PendingIntent c = PendingIntent.getActivity(this, 0, i, 0);
		    // The title is the app name and the body is the received message; tapping the entry
		    // fires the pending intent that starts ViewStart.
		    n.setLatestEventInfo(getApplication(), context.getString(R.string.app_name), notificationContents, c);
		    // R.string.app_name doubles as the notification id, so each new push replaces the
		    // previous status-bar entry instead of adding another one.
		    nm.notify(R.string.app_name, n);
	    }
	}

	/**
     * エラー発生時に呼び出されます.
     *
     * @param context 呼び出し元のコンテキスト
     * @param errorId エラー内容
     */
	@Override
	protected void onError(Context context, String errorId) { }
}
