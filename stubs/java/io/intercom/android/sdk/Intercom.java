// Stand-in for the Intercom Android SDK: the client calls the app makes; nothing is recorded or sent.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

	public enum Visibility {
		VISIBLE, GONE
	}

	private static final Intercom CLIENT = new Intercom();

	private Intercom() {
	}

	public static void initialize(Application application, String apiKey, String appId) {
	}

	public static Intercom client() {
		return CLIENT;
	}

	public void registerIdentifiedUser(Registration registration) {
	}

	public void registerUnidentifiedUser() {
	}

	public void updateUser(UserAttributes userAttributes) {
	}

	public void logEvent(String eventName, Map<String, ?> metaData) {
	}

	public void handlePushMessage() {
	}

	public void setLauncherVisibility(Visibility visibility) {
	}

	public void reset() {
	}
}
