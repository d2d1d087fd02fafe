package com.v1.v1golf2.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * In-app billing helper. This build has no billing service to bind, so setup always reports
 * "billing unavailable" to its listener (posted to the main thread, as a real setup answers
 * later), and the calls that need a completed setup throw IllegalStateException.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** Thrown when an asynchronous operation is started while another is still running. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;
	private boolean mDebugLog = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mDebugLog) {
			Log.d("IabHelper", "No billing service in this build.");
		}
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mDisposed) {
						listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
								"Billing service unavailable on device."));
					}
				}
			});
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		checkNotDisposed();
		throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
	}

	/** Returns whether the result belonged to a purchase flow; none is ever started here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
		mDisposed = true;
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}
}
