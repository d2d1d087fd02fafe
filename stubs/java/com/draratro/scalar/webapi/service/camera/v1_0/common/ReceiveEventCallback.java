// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.common), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.common;

import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method receiveEvent. */
public interface ReceiveEventCallback extends Callbacks {
	void returnCb(String status, boolean liveviewStatus, int zoomPosition, int zoomNumberBox, int zoomIndexCurrentBox, int zoomPositionCurrentBox, String[] evpKeys, String[] valKeys, boolean[] enKeys, String[] flKeys, String[] fldKeys);
}
