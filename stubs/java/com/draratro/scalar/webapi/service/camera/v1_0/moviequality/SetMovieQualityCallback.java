// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.moviequality), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.moviequality;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method setMovieQuality. */
public interface SetMovieQualityCallback extends Callbacks {
	void returnCb(int status);
}
