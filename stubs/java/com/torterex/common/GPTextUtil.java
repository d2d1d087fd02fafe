// Stand-in for the action-camera SDK's text helper: formats a duration in seconds as mm:ss or
// hh:mm:ss.
package com.torterex.common;

import java.util.Locale;

public final class GPTextUtil {

	public enum TimeFormat {
		ALWAYS_INCLUDE_MINUTES, ALWAYS_INCLUDE_HOURS
	}

	private GPTextUtil() {
	}

	public static String getDurationString(int seconds, TimeFormat format) {
		if (format == TimeFormat.ALWAYS_INCLUDE_HOURS) {
			return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
