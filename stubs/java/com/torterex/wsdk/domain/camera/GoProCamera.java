// Stand-in for the action-camera SDK's camera model: one camera reached over its Wi-Fi at its
// address (10.5.5.9 on the device; the setting v1.actioncam.host points runs at the stand-in camera).
// Commands are HTTP GETs on port 80 in the camera's form, /<group>/<command>?t=<password>&p=%<value
// as one byte>; init reads the password from /bacpac/sd, and the status (JSON) comes from
// /camera/sx. Polling reads the status on a timer and tells the observers, on that timer's thread,
// which groups of fields changed (all of them on the first read); a camera that stops answering reads
// as detached.
package com.torterex.wsdk.domain.camera;

import android.os.Handler;

import com.google.gson.Gson;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.contract.IModelObserver;
import com.torterex.wsdk.domain.contract.SafeStateObservable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GoProCamera extends SafeStateObservable<IModelObserver<CameraFields>> {

	public static final String TAG = GoProCamera.class.getSimpleName();
	private static final long POLL_MILLIS = 500;
	private static final int TIMEOUT_MILLIS = 5000;

	/** The camera's status as /camera/sx reports it. */
	static class Status {
		int model;
		String name, ssid, version, wifiVersion;
		boolean attached, ready, boss, on, busy, incompatible3d, ready3d;
		int mode = -1;
		boolean recording, preview, previewSupported, ltp, protune;
		int recordingSeconds, countdown;
		int battery, batteryRaw, secondaryBattery, bacpacBattery, wifiLevel;
		int photosAvailable, videoMinutes, photos, videos;
		int secondaryPhotosAvailable, secondaryVideoMinutes, secondaryPhotos, secondaryVideos;
		boolean sdMissing, sdFull, sdError;
		Map<String, Integer> settings = new HashMap<String, Integer>();
	}

	private final String mGuid;
	private final String mAddress = System.getProperty("v1.actioncam.host", "10.5.5.9");
	private final Map<String, Timer> mPolls = new HashMap<String, Timer>();
	private volatile String mPassword;
	private volatile Status mStatus = new Status();
	private volatile boolean mInitialized;

	GoProCamera(String guid) {
		mGuid = guid;
	}

	public String getGuid() {
		return mGuid;
	}

	/** Reads the password and a first status on a worker; posts passWhat or failWhat to the handler. */
	public void init(final int passWhat, final int failWhat, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mPassword = new String(get("bacpac/sd", false), "UTF-8").trim();
					mStatus = readStatus();
					mInitialized = true;
					handler.sendEmptyMessage(passWhat);
				} catch (IOException e) {
					Log.w(TAG, "init failed: " + e);
					handler.sendEmptyMessage(failWhat);
				}
			}
		}, "gp_camera_init").start();
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public String startPolling() {
		final String pollingGuid = UUID.randomUUID().toString();
		Timer timer = new Timer("gp_poll", true);
		synchronized (mPolls) {
			mPolls.put(pollingGuid, timer);
		}
		timer.schedule(new TimerTask() {
			boolean first = true;

			@Override
			public void run() {
				refresh(first);
				first = false;
			}
		}, 0, POLL_MILLIS);
		return pollingGuid;
	}

	public void stopPolling(String pollingGuid) {
		Timer timer;
		synchronized (mPolls) {
			timer = pollingGuid == null ? null : mPolls.remove(pollingGuid);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	public boolean isObserver(IModelObserver<CameraFields> observer) {
		synchronized (mObservers) {
			return mObservers.contains(observer);
		}
	}

	/** op is "group/command", with or without a leading slash; value goes out as one byte. */
	public boolean remoteSendCommand(String operation, int value) {
		if (operation == null || value < 0 || value > 0xff) {
			return false;
		}
		String op = operation.startsWith("/") ? operation.substring(1) : operation;
		try {
			get(op + "?t=" + URLEncoder.encode(String.valueOf(mPassword), "UTF-8")
					+ String.format(Locale.US, "&p=%%%02x", value), true);
		} catch (IOException e) {
			Log.w(TAG, op + " failed: " + e);
			return false;
		}
		refresh(false);
		return true;
	}

	public boolean remoteSetShutter(boolean on) {
		return remoteSendCommand("bacpac/SH", on ? 1 : 0);
	}

	public boolean remoteSetMode(CameraModes mode) {
		return mode != null && mode != CameraModes.Unknown && remoteSendCommand("camera/CM", mode.ordinal());
	}

	/** Sets the first mode of the group. */
	public boolean remoteSetModeGroup(CameraModes.ModeGroup modeGroup) {
		for (CameraModes mode : CameraModes.values()) {
			if (modeGroup != null && mode.getGroup() == modeGroup) {
				return remoteSetMode(mode);
			}
		}
		return false;
	}

	/** Reads the status; tells the observers what changed (everything when all is true). */
	private synchronized void refresh(boolean all) {
		Status now;
		try {
			now = readStatus();
		} catch (IOException e) {
			Log.w(TAG, "status failed: " + e);
			now = new Status();
		}
		EnumSet<CameraFields> changed = all ? EnumSet.allOf(CameraFields.class) : changes(mStatus, now);
		mStatus = now;
		if (changed.isEmpty()) {
			return;
		}
		List<IModelObserver<CameraFields>> observers;
		synchronized (mObservers) {
			observers = new ArrayList<IModelObserver<CameraFields>>(mObservers);
		}
		for (IModelObserver<CameraFields> observer : observers) {
			observer.onDataChanged(changed);
		}
	}

	private static EnumSet<CameraFields> changes(Status a, Status b) {
		EnumSet<CameraFields> changed = EnumSet.noneOf(CameraFields.class);
		if (a.attached != b.attached || a.ready != b.ready || a.boss != b.boss) {
			changed.add(CameraFields.CameraReady);
		}
		if (a.on != b.on || a.wifiLevel != b.wifiLevel || a.bacpacBattery != b.bacpacBattery || !Objects.equals(a.ssid, b.ssid)) {
			changed.add(CameraFields.BacPac);
		}
		if (a.model != b.model || a.ltp != b.ltp || a.previewSupported != b.previewSupported
				|| !Objects.equals(a.version, b.version) || !Objects.equals(a.wifiVersion, b.wifiVersion)) {
			changed.add(CameraFields.CameraVersion);
		}
		if (a.recording != b.recording || a.recordingSeconds != b.recordingSeconds || a.preview != b.preview
				|| a.busy != b.busy || a.photos != b.photos || a.videos != b.videos || a.protune != b.protune
				|| a.photosAvailable != b.photosAvailable || a.videoMinutes != b.videoMinutes) {
			changed.add(CameraFields.General);
		}
		if (a.sdMissing != b.sdMissing || a.sdFull != b.sdFull || a.sdError != b.sdError || !a.settings.equals(b.settings)) {
			changed.add(CameraFields.GeneralExtended);
		}
		if (a.mode != b.mode) {
			changed.add(CameraFields.Mode);
		}
		if (a.battery != b.battery || a.batteryRaw != b.batteryRaw || a.secondaryBattery != b.secondaryBattery) {
			changed.add(CameraFields.BatteryLevels);
		}
		return changed;
	}

	private Status readStatus() throws IOException {
		Status status = new Gson().fromJson(new String(get("camera/sx?t=" + URLEncoder.encode(String.valueOf(mPassword), "UTF-8"), true),
				"UTF-8"), Status.class);
		if (status.settings == null) {
			status.settings = new HashMap<String, Integer>();
		}
		return status;
	}

	/** GET http://<address>/<pathAndQuery>; the body, or an IOException for anything but 200. */
	private byte[] get(String pathAndQuery, boolean logQuiet) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mAddress + "/" + pathAndQuery).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(pathAndQuery.split("\\?")[0] + ": HTTP " + connection.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public String getIpAddress() {
		return mAddress;
	}

	public CameraModes getMode() {
		int mode = mStatus.mode;
		return mode >= 0 && mode < CameraModes.values().length ? CameraModes.values()[mode] : CameraModes.Unknown;
	}

	public int getModel() {
		return mStatus.model;
	}

	public String getName() {
		return mStatus.name;
	}

	public String getBacPacSSID() {
		return mStatus.ssid;
	}

	public int getWifiLevel() {
		return mStatus.wifiLevel;
	}

	public boolean isShutterOn() {
		return mStatus.recording;
	}

	public boolean isCameraAttached() {
		return mStatus.attached;
	}

	public boolean isCameraReady() {
		return mStatus.ready;
	}

	public boolean isBOSSReady() {
		return mStatus.boss;
	}

	public boolean isCameraOn() {
		return mStatus.on;
	}

	public boolean isCameraBusy() {
		return mStatus.busy;
	}

	public boolean is3dCamerasIncompatible() {
		return mStatus.incompatible3d;
	}

	public boolean is3dReady() {
		return mStatus.ready3d;
	}

	/** The camera can stream now: it supports preview and is on. */
	public boolean isPreviewAvailable() {
		return mStatus.previewSupported && mStatus.on;
	}

	public boolean isPreviewSupported() {
		return mStatus.previewSupported;
	}

	public boolean isPreviewOn() {
		return mStatus.preview;
	}

	public boolean isLtpSupported() {
		return mStatus.ltp;
	}

	public boolean isProtuneOn() {
		return mStatus.protune;
	}

	public boolean isSdError() {
		return mStatus.sdError;
	}

	public boolean isSdMissing() {
		return mStatus.sdMissing;
	}

	public boolean isSdFull() {
		return mStatus.sdFull;
	}

	public int getCameraBatteryLevel() {
		return mStatus.battery;
	}

	public int getCameraBatteryLevelRaw() {
		return mStatus.batteryRaw;
	}

	public int getSecondaryCameraBatteryLevel() {
		return mStatus.secondaryBattery;
	}

	public int getBacPacBatteryLevel() {
		return mStatus.bacpacBattery;
	}

	public int getPhotosAvailable() {
		return mStatus.photosAvailable;
	}

	public int getVideoAvailable() {
		return mStatus.videoMinutes;
	}

	public int getPhotosOnCard() {
		return mStatus.photos;
	}

	public int getVideoOnCard() {
		return mStatus.videos;
	}

	public int getSecondaryCameraAvailablePhotoCount() {
		return mStatus.secondaryPhotosAvailable;
	}

	public int getSecondaryCameraAvailableVideoMinutes() {
		return mStatus.secondaryVideoMinutes;
	}

	public int getSecondaryCameraStoredPhotoCount() {
		return mStatus.secondaryPhotos;
	}

	public int getSecondaryCameraStoredVideoCount() {
		return mStatus.secondaryVideos;
	}

	public int getMultiShotCountdown() {
		return mStatus.countdown;
	}

	public int getPlayBackPosition() {
		return mStatus.recordingSeconds;
	}

	public GPVersion getCameraVersionObj() {
		return mStatus.version == null ? null : new GPVersion(mStatus.version);
	}

	public GPVersion getDualHeroBacPacVersion() {
		return mStatus.wifiVersion == null ? null : new GPVersion(mStatus.wifiVersion);
	}

	public String getCameraVersion() {
		return mStatus.version;
	}

	public String getWiFiFwVersion() {
		return mStatus.wifiVersion;
	}

	/** A setting the camera reports, or null; its selected name is its value as text. */
	public GoProSetting findSetting(String key) {
		String text = getSettingSelectedText(key);
		return text == null ? null : new GoProSetting(text);
	}

	public String getSettingSelectedText(String key) {
		Integer value = mStatus.settings.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public int getSettingSelectedValue(String key) {
		Integer value = mStatus.settings.get(key);
		return value == null ? 0 : value;
	}
}
