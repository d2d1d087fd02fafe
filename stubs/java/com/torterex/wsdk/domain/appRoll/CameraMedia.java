// Stand-in for the action-camera SDK's media item on the camera's card: its path there
// ("100GOPRO/GOPR0001.MP4"); the camera's videos are its .MP4 files.
package com.torterex.wsdk.domain.appRoll;

import java.util.Locale;

public class CameraMedia {

	private final String mFilePathOnCamera;

	public CameraMedia(String filePathOnCamera) {
		mFilePathOnCamera = filePathOnCamera;
	}

	public boolean isVideo() {
		return mFilePathOnCamera.toUpperCase(Locale.US).endsWith(".MP4");
	}

	public String getFilePathOnCamera() {
		return mFilePathOnCamera;
	}
}
