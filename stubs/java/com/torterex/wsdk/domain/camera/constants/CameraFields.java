// Stand-in for the action-camera SDK's camera field constants: the groups of camera state an
// observer is told have changed.
package com.torterex.wsdk.domain.camera.constants;

public enum CameraFields {
	BatteryLevels,
	CameraReady,
	BacPac,
	CameraVersion,
	General,
	GeneralExtended,
	Mode
}
