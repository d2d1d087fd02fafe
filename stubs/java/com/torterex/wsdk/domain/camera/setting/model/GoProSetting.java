// Stand-in for the action-camera SDK's camera setting: the name of its selected option.
package com.torterex.wsdk.domain.camera.setting.model;

public class GoProSetting {

	private final String mSelectedName;

	public GoProSetting(String selectedName) {
		mSelectedName = selectedName;
	}

	public String getSelectedName() {
		return mSelectedName;
	}
}
