package com.v1.v1golf2.library.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * In-app billing helper. It binds to the store's billing service as a real helper does; setup fails
 * when the system will not bind it. In-app billing is not rebuilt here, so the store is never asked
 * anything: once bound, the helper answers as the store answers a user who has paid for nothing.
 * Inventory lists nothing owned and no product details, and a purchase does not complete. Every
 * answer reaches its listener later on the main thread, never inside the call.
 */
public class IabHelper {

	/** Billing response codes. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.android.vending";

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

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection mServiceConn;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private boolean mDebugLog = false;
	private String mAsyncOperation = null;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the store's billing service; the listener learns whether that worked. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mDisposed) {
					return;
				}
				mSetupDone = true;
				logDebug("Billing service connected.");
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mSetupDone = false;
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(STORE_PACKAGE);
		boolean bound;
		try {
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			mServiceConn = null;
			post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
								"Billing service unavailable on device."));
					}
				}
			});
		}
	}

	/** The user's purchases: none. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		post(new Runnable() {
			public void run() {
				flagEndAsync();
				if (listener != null) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Inventory refresh successful."), new Inventory());
				}
			}
		});
	}

	/** A purchase of sku: it does not complete, and the listener gets a failure and no purchase. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase of " + sku + " not completed.");
		post(new Runnable() {
			public void run() {
				flagEndAsync();
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
							"Purchase not completed."), null);
				}
			}
		});
	}

	/** Returns whether the result belonged to a purchase flow; no flow here waits on an activity. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Unbinds the service; refused while an operation has still to answer. */
	public void dispose() throws IabAsyncInProgressException {
		synchronized (this) {
			if (mAsyncOperation != null) {
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation
						+ ") is in progress.");
			}
		}
		mSetupDone = false;
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				// not bound any more
			}
			mServiceConn = null;
		}
		mDisposed = true;
	}

	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					answer.run();
				}
			}
		});
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = null;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d("IabHelper", message);
		}
	}
}
