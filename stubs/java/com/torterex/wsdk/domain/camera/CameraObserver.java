// Stand-in for the action-camera SDK's camera observer: a model observer of the camera's fields.
package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.contract.IModelObserver;

public interface CameraObserver extends IModelObserver<CameraFields> {
}
