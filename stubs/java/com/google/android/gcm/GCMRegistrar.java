// Stands in for the GCM client library's registrar (com.google.android.gcm.GCMRegistrar).
// A plain stand-in with no server: the registration id is made and kept on the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCE_NAME = "gcm_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** No store service to look for: every device is accepted. */
	public static void checkDevice(Context context) {
		Log.d(TAG, "checkDevice");
	}

	/** The package's manifest must declare GCMBroadcastReceiver. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName, e);
		}
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName()
				+ " in the manifest of " + packageName);
	}

	/** The kept registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * Makes a registration id, keeps it, and delivers it to the app's GCMIntentService as a
	 * REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		Log.d(TAG, "register: " + registrationId);

		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, getServiceClassName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/** Nothing is held between calls. */
	public static void onDestroy(Context context) {
		Log.d(TAG, "onDestroy");
	}

	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
