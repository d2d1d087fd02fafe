package com.v1.v1golf2.library.util;

/** The outcome of an in-app billing operation: a billing response code and a message. */
public class IabResult {
	/** The billing response code for success. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** The billing response code for "billing is not available on this device". */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
