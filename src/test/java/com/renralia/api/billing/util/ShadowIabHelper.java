package com.renralia.api.billing.util;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets a test make the billing stand-in answer paid: while {@link #paid} is set, the buy flow returns a
 * purchase with its data and signature; otherwise the stand-in answers as it does (cancelled, unpaid).
 * Registered for every test in robolectric.properties, so that all tests share one sandbox and with it
 * the game-server stand-in on port 80. A test that sets it sets it back.
 */
@Implements(IabHelper.class)
public class ShadowIabHelper {

	/** Set by a test only, and set back by it. */
	public static boolean paid;

	@RealObject
	private IabHelper realHelper;

	@Implementation
	protected Intent buyFlowResult(String sku, String payload) {
		if (!paid) {
			return reflector(StandIn.class, realHelper).buyFlowResult(sku, payload);
		}
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, IabHelper.RESPONSE_OK)
				.putExtra(IabHelper.INAPP_PURCHASE_DATA, "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}")
				.putExtra(IabHelper.INAPP_DATA_SIGNATURE, "signature-" + sku);
	}

	@ForType(IabHelper.class)
	interface StandIn {
		@Direct
		Intent buyFlowResult(String sku, String payload);
	}
}
