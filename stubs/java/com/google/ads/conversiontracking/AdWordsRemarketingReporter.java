// Stands in for the AdWords conversion-tracking SDK (com.google.ads.conversiontracking.AdWordsRemarketingReporter).
// A plain stand-in: it accepts the report, logs it and sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {

	private static final String TAG = "AdWordsRemarketing";

	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
		Log.d(TAG, "report " + conversionId + " " + customParameters);
	}
}
