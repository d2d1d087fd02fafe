// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.steadymode), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.steadymode;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method getSupportedSteadyMode. */
public interface GetSupportedSteadyModeCallback extends Callbacks {
	void returnCb(String[] supported);
}
