// Stand-in for the action-camera SDK's firmware version: the first two numbers in a version text,
// e.g. "HD3.11.03.03" gives 3 and 11.
package com.torterex.wsdk.domain.camera;

public class GPVersion {

	private int mMajorVersion;
	private int mMinorVersion;

	public GPVersion(String version) {
		String[] numbers = version.replaceAll("^[^0-9]*", "").split("[^0-9]+");
		mMajorVersion = numbers.length > 0 && !numbers[0].isEmpty() ? Integer.parseInt(numbers[0]) : 0;
		mMinorVersion = numbers.length > 1 ? Integer.parseInt(numbers[1]) : 0;
	}

	public int getMajorVersion() {
		return mMajorVersion;
	}

	public int getMinorVersion() {
		return mMinorVersion;
	}
}
