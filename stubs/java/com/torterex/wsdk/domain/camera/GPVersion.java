// Stand-in for the action-camera SDK's firmware version.
package com.torterex.wsdk.domain.camera;

public class GPVersion {

	private int mMajorVersion;
	private int mMinorVersion;

	public int getMajorVersion() {
		return mMajorVersion;
	}

	public int getMinorVersion() {
		return mMinorVersion;
	}
}
