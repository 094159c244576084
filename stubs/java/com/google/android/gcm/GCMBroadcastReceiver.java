// Stands in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver).
// A plain stand-in: it starts the app's <package>.GCMIntentService with the intent it received.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, GCMRegistrar.getServiceClassName(context));
		context.startService(serviceIntent);
	}
}
