// Stand-in for the Cast companion library's data cast manager: the calls the app makes; it finds no
// cast device and sends nothing.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

public class DataCastManager {

	private static DataCastManager sInstance;

	private DataCastManager() {
	}

	public static synchronized DataCastManager initialize(Context context, String applicationId,
			String namespace) {
		if (sInstance == null) {
			sInstance = new DataCastManager();
		}
		return sInstance;
	}

	public void enableFeatures(int capabilities) {
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
	}

	public boolean isConnected() {
		return false;
	}

	public void sendDataMessage(String message, String namespace) {
	}
}
