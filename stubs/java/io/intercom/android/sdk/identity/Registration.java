// Stand-in for the Intercom Android SDK's user registration: built by the app, recorded nowhere.
package io.intercom.android.sdk.identity;

public class Registration {

	private Registration() {
	}

	public static Registration create() {
		return new Registration();
	}

	public Registration withUserId(String userId) {
		return this;
	}
}
