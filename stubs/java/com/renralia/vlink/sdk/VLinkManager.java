// Stands in for the maker's VLink SDK (com.renralia.vlink.sdk.VLinkManager).
// A plain stand-in: openStoreLink opens the link with an ACTION_VIEW intent; accessVLinkAPI sends nothing.
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class VLinkManager {

	private static final String TAG = "VLinkManager";

	public static void openStoreLink(Activity activity, String url, String platformId, String contentsId, String uid) {
		Log.d(TAG, "openStoreLink " + url);
		// From the application, in a task of its own: the SDK opens the link beside the app's screens.
		activity.getApplicationContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void accessVLinkAPI(Activity activity, String platformId, String contentsId, String uid) {
		Log.d(TAG, "accessVLinkAPI uid=" + uid);
	}
}
