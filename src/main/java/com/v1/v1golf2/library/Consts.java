package com.v1.v1golf2.library;

import java.util.Collections;
import java.util.Set;

public class Consts {

	/** Packages that keep their own theme instead of Theme_Holo. None does. */
	public static final Set<String> appsWithCutomTheme = Collections.emptySet();

	/** The state of an in-app purchase, as the market reports it. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The market's answer to a billing request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_DEVELOPER_ERROR
	}
}
