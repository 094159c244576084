// Stands in for the billing helper (com.renralia.api.billing.util.IabHelper). A plain stand-in with
// no store behind it that answers unpaid: setup succeeds, nothing is owned, every buy flow is cancelled.
package com.renralia.api.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class IabHelper {

	private static final String TAG = "IabHelper";

	/** Response codes, as carried by RESPONSE_CODE. */
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;

	/** Extras of the buy flow's result intent. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	protected final Activity mActivity;
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	protected boolean mSetupDone = false;

	public IabHelper(Activity activity) {
		mActivity = activity;
	}

	/** Setup always succeeds; the listener is called on the main thread. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK));
			}
		});
	}

	/**
	 * Starts the buy flow and returns RESPONSE_OK. Its result reaches the activity's
	 * onActivityResult afterwards, on the main thread, as a store screen's result would.
	 */
	public int startBuyFlow(final Activity activity, String sku, final int requestCode, String payload) {
		Log.d(TAG, "startBuyFlow " + sku);
		final Intent data = buyFlowResult(sku, payload);
		final int resultCode = data.getIntExtra(RESPONSE_CODE, RESPONSE_OK) == RESPONSE_OK
				? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliverActivityResult(activity, requestCode, resultCode, data);
			}
		});
		return RESPONSE_OK;
	}

	/** The buy flow's result intent. With no store, the purchase ends as cancelled by the user. */
	protected Intent buyFlowResult(String sku, String payload) {
		Intent data = new Intent();
		data.putExtra(RESPONSE_CODE, RESPONSE_USER_CANCELED);
		return data;
	}

	/** Calls the activity's onActivityResult (protected in Activity, hence by reflection). */
	protected void deliverActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(activity, requestCode, resultCode, data);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The owned purchase of sku, or null. Nothing is owned. */
	public IabPurchase checkPurchasedItem(String sku) {
		return null;
	}

	/**
	 * Answers with an empty inventory (no listing, nothing owned) on the main thread.
	 * Throws IllegalStateException before setup or after dispose.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
			final QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK), new Inventory());
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
	}
}
