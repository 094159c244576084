// Stands in for the Ad-X tracking SDK (com.AdX.tag.AdXConnect).
// A plain stand-in: it accepts the calls, logs them and sends nothing.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {

	private static final String TAG = "AdXConnect";

	public static void getAdXConnectInstance(Context context, boolean launchedBefore, int mode) {
		Log.d(TAG, "connect launchedBefore=" + launchedBefore);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.d(TAG, "event " + event + " data=" + data + " currency=" + currency);
	}
}
