// Stands in for the billing helper's inventory (com.renralia.api.billing.util.Inventory).
// A plain stand-in: store listings by sku.
package com.renralia.api.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	protected final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/** The listing of sku, or null when there is none. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
}
