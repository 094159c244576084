package com.renralia.api.billing.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler that receives the result HttpPostTask sends when its post ends,
 * and passes it on to onPostSuccess or onPostFailed on the ui thread.
 */
public abstract class HttpPostHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// keys set in HttpPostTask.onPostExecute
		String response = bundle.getString("http_response");
		if (bundle.getBoolean("http_post_success")) {
			onPostSuccess(response);
		} else {
			onPostFailed(response);
		}
	}

	/**
	 * Called when the post succeeded.
	 * @param response body of the response
	 */
	public abstract void onPostSuccess(String response);

	/**
	 * Called when the post failed.
	 * @param response error message
	 */
	public abstract void onPostFailed(String response);
}
