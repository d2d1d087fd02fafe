// Stand-in for the action-camera SDK's media item on the camera's card.
package com.torterex.wsdk.domain.appRoll;

public class CameraMedia {

	private boolean mIsVideo;
	private String mFilePathOnCamera;

	public boolean isVideo() {
		return mIsVideo;
	}

	public String getFilePathOnCamera() {
		return mFilePathOnCamera;
	}
}
