package com.v1.v1golf2.library;

import android.app.Activity;
import android.os.Handler;

import com.v1.v1golf2.library.BillingService.RequestPurchase;
import com.v1.v1golf2.library.BillingService.RestoreTransactions;
import com.v1.v1golf2.library.Consts.PurchaseState;
import com.v1.v1golf2.library.Consts.ResponseCode;

/**
 * Receives the old Market billing's answers for one activity: whether billing is supported, purchase
 * state changes, and the responses to purchase and restore requests. Nothing in the app registers one.
 */
public abstract class PurchaseObserver {

	public PurchaseObserver(Activity activity, Handler handler) {
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
