// Stand-in for the action-camera SDK's text helper: formats a duration in seconds as mm:ss or
// hh:mm:ss, and strips the double quotes Android puts around an SSID.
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

	/** "\"GP12345678\"" gives GP12345678; a text without both quotes is returned as it is. */
	public static String unquote(String text) {
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
