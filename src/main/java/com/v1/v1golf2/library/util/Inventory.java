package com.v1.v1golf2.library.util;

import java.util.HashMap;
import java.util.Map;

/** Product details and purchases known to the store, by product id (sku). */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** Returns the product's details, or null if the store did not list it. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** Returns the purchase of the product, or null if it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
