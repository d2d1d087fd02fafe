// Stand-in for the action-camera SDK's setting option: an operation and the value to send with it.
package com.torterex.wsdk.domain.camera.setting.model;

public class SettingOption {

	private String mOperation;
	private int mValue;

	public String getOperation() {
		return mOperation;
	}

	public int getValue() {
		return mValue;
	}
}
