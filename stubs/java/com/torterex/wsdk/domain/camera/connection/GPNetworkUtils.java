// Stand-in for the action-camera SDK's network helpers: checks a MAC address and splits it into
// its six lowercase two-digit hex tuples ("D8:96:85:0A:0B:0C" gives d8, 96, 85, 0a, 0b, 0c).
package com.torterex.wsdk.domain.camera.connection;

import java.util.Locale;

final class GPNetworkUtils {

	private GPNetworkUtils() {
	}

	static String[] validateMac(String macAddress) throws IllegalArgumentException {
		String[] tuples = macAddress.trim().split("[:-]");
		if (tuples.length != 6) {
			throw new IllegalArgumentException("not a MAC address: " + macAddress);
		}
		for (int i = 0; i < tuples.length; i++) {
			if (!tuples[i].matches("[0-9A-Fa-f]{1,2}")) {
				throw new IllegalArgumentException("not a MAC address: " + macAddress);
			}
			tuples[i] = String.format(Locale.ENGLISH, "%02x", Integer.parseInt(tuples[i], 16));
		}
		return tuples;
	}
}
