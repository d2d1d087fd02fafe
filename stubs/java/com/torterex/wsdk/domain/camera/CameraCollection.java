// Stand-in for the action-camera SDK's camera collection: the cameras made so far, by guid.
package com.torterex.wsdk.domain.camera;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CameraCollection {

	private static final CameraCollection INSTANCE = new CameraCollection();

	private final Map<String, GoProCamera> mCameras = new HashMap<String, GoProCamera>();

	private CameraCollection() {
	}

	public static CameraCollection getInstance() {
		return INSTANCE;
	}

	public synchronized GoProCamera get(String guid) {
		return guid == null ? null : mCameras.get(guid);
	}

	public synchronized GoProCamera createCamera(Context context) {
		GoProCamera camera = new GoProCamera(UUID.randomUUID().toString());
		mCameras.put(camera.getGuid(), camera);
		return camera;
	}
}
