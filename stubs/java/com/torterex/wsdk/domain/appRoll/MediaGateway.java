// Stand-in for the action-camera SDK's media gateway: no camera answers here, so fetching the media
// list fails with an IOException.
package com.torterex.wsdk.domain.appRoll;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class MediaGateway {

	public MediaGateway(Context context) {
	}

	public MediaResponse<CameraMedia> fetchMediaList(String ipAddress) throws IOException {
		throw new IOException("no camera at " + ipAddress);
	}

	public Uri getVideoDownloadUri(String ipAddress, String pathOnCamera, boolean flag) {
		return null;
	}

	public Uri getScreennailUri(String ipAddress, String pathOnCamera, boolean flag) {
		return null;
	}
}
