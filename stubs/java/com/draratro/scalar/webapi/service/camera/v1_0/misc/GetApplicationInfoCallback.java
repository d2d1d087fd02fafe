// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.misc), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.misc;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method getApplicationInfo. */
public interface GetApplicationInfoCallback extends Callbacks {
	void returnCb(String name, String version);
}
