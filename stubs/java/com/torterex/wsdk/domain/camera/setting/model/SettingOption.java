// Stand-in for the action-camera SDK's setting option: a setting command (its operation, from
// GpCommandBase) with the value to send.
package com.torterex.wsdk.domain.camera.setting.model;

public class SettingOption extends GpCommandBase {

	private int mValue;

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		mValue = value;
	}
}
