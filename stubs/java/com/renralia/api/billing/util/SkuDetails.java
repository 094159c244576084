// Stands in for the billing helper's store listing (com.renralia.api.billing.util.SkuDetails).
// A plain stand-in: a formatted price and its currency code.
package com.renralia.api.billing.util;

public class SkuDetails {

	private final String mPrice;
	private final String mPriceCurrencyCode;

	public SkuDetails(String price, String priceCurrencyCode) {
		mPrice = price;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
