// Stand-in for Google Play services' availability check: the Cloud Messaging and Instance ID stand-ins
// beside it serve as the device's Play services, so they are reported present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
