// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.cameraFunction;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method setCameraFunction. */
public interface SetCameraFunctionCallback extends Callbacks {
	void returnCb(int status);
}
