// Stands in for the billing helper's result (com.renralia.api.billing.util.IabResult).
// A plain stand-in: it holds a response code; 0 is success.
package com.renralia.api.billing.util;

public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
