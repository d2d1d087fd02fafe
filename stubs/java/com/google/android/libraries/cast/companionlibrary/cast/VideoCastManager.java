// Stand-in for the Cast companion library's video cast manager: the calls the app makes; it finds no
// cast device and casts nothing.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

public class VideoCastManager {

	private static VideoCastManager sInstance;

	private VideoCastManager() {
	}

	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager();
		}
		return sInstance;
	}

	public void enableFeatures(int capabilities) {
	}
}
