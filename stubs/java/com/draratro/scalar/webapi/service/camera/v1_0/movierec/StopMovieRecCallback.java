// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.movierec), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.movierec;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method stopMovieRec. */
public interface StopMovieRecCallback extends Callbacks {
	void returnCb(String status);
}
