// Stand-in for the action-camera SDK's camera model: the members its callers use, reporting a
// camera that is not attached (no init, no polling, every command refused).
package com.torterex.wsdk.domain.camera;

import android.database.Observable;
import android.os.Handler;

import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.contract.IModelObserver;

public class GoProCamera extends Observable<IModelObserver<CameraFields>> {

	private final String mGuid;

	GoProCamera(String guid) {
		mGuid = guid;
	}

	public String getGuid() {
		return mGuid;
	}

	public void init(int passWhat, int failWhat, Handler handler) {
	}

	public boolean isInitialized() {
		return false;
	}

	public String startPolling() {
		return null;
	}

	public void stopPolling(String pollingGuid) {
	}

	public boolean isObserver(IModelObserver<CameraFields> observer) {
		synchronized (mObservers) {
			return mObservers.contains(observer);
		}
	}

	public boolean remoteSendCommand(String operation, int value) {
		return false;
	}

	public boolean remoteSetShutter(boolean on) {
		return false;
	}

	public boolean remoteSetMode(CameraModes mode) {
		return false;
	}

	public boolean remoteSetModeGroup(CameraModes.ModeGroup modeGroup) {
		return false;
	}

	public String getIpAddress() {
		return null;
	}

	public CameraModes getMode() {
		return null;
	}

	public int getModel() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public String getBacPacSSID() {
		return null;
	}

	public int getWifiLevel() {
		return 0;
	}

	public boolean isShutterOn() {
		return false;
	}

	public boolean isCameraAttached() {
		return false;
	}

	public boolean isCameraReady() {
		return false;
	}

	public boolean isBOSSReady() {
		return false;
	}

	public boolean isCameraOn() {
		return false;
	}

	public boolean isCameraBusy() {
		return false;
	}

	public boolean is3dCamerasIncompatible() {
		return false;
	}

	public boolean is3dReady() {
		return false;
	}

	public boolean isPreviewAvailable() {
		return false;
	}

	public boolean isPreviewSupported() {
		return false;
	}

	public boolean isPreviewOn() {
		return false;
	}

	public boolean isLtpSupported() {
		return false;
	}

	public boolean isProtuneOn() {
		return false;
	}

	public boolean isSdError() {
		return false;
	}

	public boolean isSdMissing() {
		return false;
	}

	public boolean isSdFull() {
		return false;
	}

	public int getCameraBatteryLevel() {
		return 0;
	}

	public int getCameraBatteryLevelRaw() {
		return 0;
	}

	public int getSecondaryCameraBatteryLevel() {
		return 0;
	}

	public int getBacPacBatteryLevel() {
		return 0;
	}

	public int getPhotosAvailable() {
		return 0;
	}

	public int getVideoAvailable() {
		return 0;
	}

	public int getPhotosOnCard() {
		return 0;
	}

	public int getVideoOnCard() {
		return 0;
	}

	public int getSecondaryCameraAvailablePhotoCount() {
		return 0;
	}

	public int getSecondaryCameraAvailableVideoMinutes() {
		return 0;
	}

	public int getSecondaryCameraStoredPhotoCount() {
		return 0;
	}

	public int getSecondaryCameraStoredVideoCount() {
		return 0;
	}

	public int getMultiShotCountdown() {
		return 0;
	}

	public int getPlayBackPosition() {
		return 0;
	}

	public GPVersion getCameraVersionObj() {
		return null;
	}

	public GPVersion getDualHeroBacPacVersion() {
		return null;
	}

	public String getCameraVersion() {
		return null;
	}

	public String getWiFiFwVersion() {
		return null;
	}

	public GoProSetting findSetting(String key) {
		return null;
	}

	public String getSettingSelectedText(String key) {
		return null;
	}

	public int getSettingSelectedValue(String key) {
		return 0;
	}
}
