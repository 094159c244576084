// Stands in for the fraud/licence check library (com.renralia.vg.u.y). A plain stand-in that always
// refuses: every install is reported as not genuine to the report URL, and nothing is granted.
package com.renralia.vg.u;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class y {

	private static final String TAG = "FraudCheck";

	/**
	 * Refuses the install and reports it once, on a background thread. Returns nothing and keeps
	 * nothing: no check is run against the file URL or the certificate print.
	 */
	public void e(Activity activity, String fileUrl, final String reportUrl, String certPrint) {
		final String packageName = activity.getPackageName();
		Log.d(TAG, "install not genuine: " + packageName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				report(reportUrl, packageName);
			}
		}).start();
	}

	private static void report(String reportUrl, String packageName) {
		HttpURLConnection connection = null;
		try {
			byte[] body = ("package=" + URLEncoder.encode(packageName, "UTF-8") + "&genuine=0").getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(reportUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			Log.d(TAG, "report sent: " + connection.getResponseCode());
		} catch (Exception ex) {
			Log.d(TAG, "report failed: " + ex);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
