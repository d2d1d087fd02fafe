// Stand-in for part of the remote camera's SDK (com.draratro.scalar.webapi.service.camera.v1_0.storageinformation), which no registry serves: the callback of one camera method.
package com.draratro.scalar.webapi.service.camera.v1_0.storageinformation;

import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.StorageInformationParams;
import com.draratro.mexi.webapi.Callbacks;

/** Receives the reply of the camera method getStorageInformation. */
public interface GetStorageInformationCallback extends Callbacks {
	void returnCb(StorageInformationParams[] storageInformation);
}
