// Stands in for the 5Rocks analytics SDK (io.fiverocks.android.FiveRocks).
// A plain stand-in: it accepts the calls, logs them and sends nothing.
package io.fiverocks.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FiveRocks {

	private static final String TAG = "FiveRocks";

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}

	public static void init(Context context, String appId, String appKey) {
		Log.d(TAG, "init");
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.d(TAG, "setDebugEnabled " + enabled);
	}

	public static void onActivityStart(Activity activity) {
		Log.d(TAG, "onActivityStart " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity) {
		Log.d(TAG, "onActivityStop " + activity.getClass().getSimpleName());
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		Log.d(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode);
	}

	public static void setGcmSender(String senderId) {
		Log.d(TAG, "setGcmSender " + senderId);
	}
}
