package com.v1.v1golf2.library.util;

/** An owned product: its id (sku) and the store's purchase token. */
public class Purchase {
	private final String mSku;
	private final String mToken;

	public Purchase(String sku, String token) {
		mSku = sku;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
