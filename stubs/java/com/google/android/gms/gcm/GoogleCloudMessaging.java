// Stand-in for Google Play services' Cloud Messaging client: with no Play services here, register
// fails as the real client does when the service cannot be reached.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	public String register(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
