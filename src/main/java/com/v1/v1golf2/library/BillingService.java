package com.v1.v1golf2.library;

/**
 * The old Market in-app billing service, as far as PaidPurchaseObserver names it: the requests whose
 * responses a PurchaseObserver receives. Nothing in the app starts this billing; the store screens use
 * util.IabHelper.
 */
public class BillingService {

	/** A request to buy a product. */
	public static class RequestPurchase {
		/** The product (Market item id) asked for. */
		String mProductId;
	}

	/** A request to restore the user's past purchases. */
	public static class RestoreTransactions {
	}
}
