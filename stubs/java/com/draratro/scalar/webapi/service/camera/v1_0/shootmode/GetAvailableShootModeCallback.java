// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.shootmode), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.shootmode;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method getAvailableShootMode. */
public interface GetAvailableShootModeCallback extends Callbacks {
	void returnCb(String current, String[] available);
}
