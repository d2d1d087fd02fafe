// Stand-in for the action-camera SDK's camera setting.
package com.torterex.wsdk.domain.camera.setting.model;

public class GoProSetting {

	private String mSelectedName;

	public String getSelectedName() {
		return mSelectedName;
	}
}
