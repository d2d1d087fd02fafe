// Stand-in for the action-camera SDK's platform-version helper.
package com.torterex.common;

import android.os.Build;

public final class VersionUtil {

	private VersionUtil() {
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
}
