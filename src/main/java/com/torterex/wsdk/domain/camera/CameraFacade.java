/*
 * Turns the state of one GoProCamera into booleans and display strings for the UI. Each method
 * reads the camera afresh through the wrapped reference and the class caches nothing, so results
 * reflect whatever the camera object holds at call time. Primary and secondary variants share
 * private helpers that take the counts as parameters. SD error, missing and full checks run before
 * the per-mode formatting that picks what to show. Model 1 takes separate paths for battery text,
 * video resolution, burst rate and the remote URI, and localized strings come from the stored
 * Context.
 */
package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.text.TextUtils;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.streaming.StreamingPreferences;
import com.torterex.wsdk.domain.streaming.contract.IStreamer;
import com.torterex.wsdk.domain.streaming.player.StreamerFactory;

import java.util.EnumSet;
import java.util.Locale;

public class CameraFacade {
	public static final String SUFFIX_SEC = " SEC";
	/**
	 * Per-photo factor and the fixed offset below are used only by getFreeSpaceBytes, which treats
	 * both as kilobytes before scaling to bytes.
	 */
	private static final double MAGIC_NUMBER = 6667.667;//kb
	private static final int MAGIC_OFFSET = 12288;//kb
	public static final String TAG = CameraFacade.class.getSimpleName();
    /**
     * The night-lapse and static formats are the same string; both put a text value before the
     * zero-padded photo count.
     */
    private static final String FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE = "%s | %02d";
    private static final String FORMAT_SELF_TIMER_STATIC = "%s | %02d";
    private static final String FORMAT_SELF_TIMER_DYNAMIC = "%02d | %02d";
	private static final String FORMAT_VIDEO_REMAINING_DETAIL = "%02d:%02d";
	private static final String FORMAT_VIDEO_REMAINING = "%dH %02d";
	static final String FORMAT_CAM_BATTERY = "%d%%";
	static final String FORMAT_CAM_BATTERY_CHARGING = "Charging (%d%%)";
	/**
	 * Only source of camera data; every query delegates to it, so the facade shows exactly what
	 * this object reports.
	 */
	private GoProCamera mCamera;
	private Context mContext;
	/**
	 * Secondary photo count value that isSecondarySDMissing treats as "no card" for the secondary
	 * camera.
	 */
	private static final long SD_MISSING = 65535L;
	private static final String NO_CARD = "No Card";
	private static final String SD_ERROR = "SD ERR";
	private static final String FULL = "FULL";

	public CameraFacade(Context context, GoProCamera camera) {
		this.mCamera = camera;
		this.mContext = context;
	}

	public GPVersion getDualHeroBacPacVersion(){
		return this.mCamera.getDualHeroBacPacVersion();
	}
	
	public boolean isShutterOn(){
		return mCamera.isShutterOn();
	}

	public String getCameraName() {
		return mCamera.getName();
	}

	public String getBacPacSSID(){
		return mCamera.getBacPacSSID();
	}

	public boolean isWifiSignalLow() {
		// Levels 0 and 1 both count as low; 2 and above do not.
		return mCamera.getWifiLevel() <= 1;
	}


	public boolean isCameraBatteryLow() {
	   return isCameraBatteryLow(getCameraBatteryLevel());
	}

    public boolean isSecondaryCameraBatteryLow(){
        return isCameraBatteryLow(mCamera.getSecondaryCameraBatteryLevel());
    }

    /**
     * Shared threshold for primary and secondary: only a level of zero or below is low, while the
     * OTA check below also treats 1 as low.
     */
    private boolean isCameraBatteryLow(int level) {
        return level <= 0;
    }

    public boolean isCameraReadyForPreview(){
        // All four conditions must hold; a camera that is attached and on but not yet ready still
        // returns false.
        return mCamera.isCameraAttached() && mCamera.isCameraReady() && mCamera.isBOSSReady() && mCamera.isCameraOn();
    }

	public boolean isCameraBatteryLowOta() {
		return getCameraBatteryLevel() <= 1;
	}

	public boolean isShutterEnabled() {
	      // While busy, the shutter stays enabled only in SelfTimer or TimeLapse mode; a full or
	      // missing card disables it in every mode.
	      return mCamera.isCameraAttached() && mCamera.isBOSSReady() && mCamera.isCameraOn() && ! isSDFull() && ! isSDMissing() &&
	            (! isCameraBusy() || mCamera.getMode() == CameraModes.SelfTimer || mCamera.getMode() == CameraModes.TimeLapse);
	}

	public boolean isCameraBusy(){
		// Busy is reported only for the Multishot and Photo groups, so a video-group mode never
		// counts as busy here even if the camera says it is.
		CameraModes mode = mCamera.getMode();
		CameraModes.ModeGroup modeGroup = mode.getGroup();
		boolean supportedModes = modeGroup == CameraModes.ModeGroup.Multishot || modeGroup == CameraModes.ModeGroup.Photo;
		return mCamera.isCameraBusy() && supportedModes;
	}

	public boolean isPreviewNotSupported(final IStreamer streamer, final Context ctx) {
		// Models 12 and above also need UDP receive support on this device; older models skip that
		// check.
		final boolean isPreviewNotSupported = !mCamera.isPreviewAvailable() || !mCamera.isPreviewSupported() || (!StreamingPreferences.isUdpReceiveSupported(ctx) && mCamera.getModel() >= 12);
		// A null streamer does not count as unsupported; only the factory's dedicated
		// not-supported instance does.
		final boolean isNoStreamer = (streamer != null && streamer == StreamerFactory.PREVIEW_NOT_SUPPORTED_STREAMER);
		return isPreviewNotSupported || isNoStreamer;
	}

	public boolean isControlsEnabled() {
		// Uses the camera's raw busy flag rather than the mode-filtered isCameraBusy above, so
		// controls lock in any busy mode.
		return mCamera.isCameraAttached() && mCamera.isBOSSReady() && mCamera.isCameraOn() && !mCamera.isShutterOn() && !mCamera.isCameraBusy() && !mCamera.is3dCamerasIncompatible();
	}

    public boolean isOnlyBatteryChanged(EnumSet<CameraFields> modifiedFields) {
        // True only when the set is exactly {BatteryLevels}; an empty set or one with extra fields
        // returns false.
        return modifiedFields.contains(CameraFields.BatteryLevels) && modifiedFields.size() == 1;
    }

	public String getWhiteBalanceText() {
		return mCamera.getSettingSelectedText("11");
	}

	public String getPhotoWhiteBalanceText() {
		return mCamera.getSettingSelectedText("22");
	}

	public String getMultiShotWhiteBalanceText() {
		return mCamera.getSettingSelectedText("35");
	}

	public int getCameraMajorVersion(){
		// A missing version object yields 0 rather than failing; the minor version below follows
		// the same rule.
		return mCamera.getCameraVersionObj() == null ?
				0 : mCamera.getCameraVersionObj().getMajorVersion();
	}

	public int getCameraMinorVersion(){
		return mCamera.getCameraVersionObj() == null ?
				0 : mCamera.getCameraVersionObj().getMinorVersion();
	}

	public String getCameraVersion() {
		return mCamera.getCameraVersion();
	}

	public String getBacPacVersion() {
		return mCamera.getWiFiFwVersion();
	}

	public String getFieldOfViewText(final boolean shortText) {
		final GoProSetting fov = mCamera.findSetting("4");
		String fovText = fov == null ? "" : fov.getSelectedName();
        // Short form keeps only the first character of the selected name; a missing setting or
        // empty name stays "".
        if (shortText && TextUtils.isEmpty(fovText) == false) {
            fovText = fovText.substring(0, 1);
        }
        return fovText;
    }

	public String getBurstRateText() {
		// Model 1 shows a fixed resource string instead of reading setting "29".
		return mCamera.getModel() == 1 
				? mContext.getString(R.string.setting_burst_10_1) 
				: mCamera.getSettingSelectedText("29");
	}

	public String getFrameRateText() {
		return mCamera.getSettingSelectedText("3");
	}

	public String getVideoPlusPhotoRateText() {
		return mCamera.getSettingSelectedText("7");
	}

	public String getVideoTimelapseRateText() {
		return mCamera.getSettingSelectedText("5");
	}

	public String getVideoLoopingText() {
		return mCamera.getSettingSelectedText("6");
	}

	public String getPhotoResolutionText() {
		return mCamera.getSettingSelectedText("17");
	}

	public String getContinuousRateText() {
		return mCamera.getSettingSelectedText("18");
	}

	public String getShutterExposureText() {
		return mCamera.getSettingSelectedText("19");
	}

	public String getVideoResolutionText() {
		// Model 1 reads the "camera/VR" key; all other models read setting "2".
		return mCamera.getModel() == 1
				? mCamera.getSettingSelectedText("camera/VR")
				: mCamera.getSettingSelectedText("2");
	}

	public String getMultiShotResolutionText() {
		// Falls back to the photo resolution when the camera has no setting "28".
		return mCamera.findSetting("28") != null ?
				mCamera.getSettingSelectedText("28") :
				getPhotoResolutionText();
	}

	public String getTimeLapseSeconds() {
		final int tlValue = mCamera.getSettingSelectedValue("30");
		// A selected value of 0 is shown as "0.5"; any other value prints as-is, so 5 gives "5".
		return tlValue == 0 ? "0.5" : String.valueOf(tlValue);
	}

	public String getTimeLapseText() {
		return mCamera.getSettingSelectedText("30");
	}

	public String getNightLapseText() {
		return mCamera.getSettingSelectedText("32");
	}
	
	public String getVideosAvailable() {
		// SD error wins over a missing card; otherwise minutes are formatted as "%dH %02d", so 125
		// gives "2H 05".
		return mCamera.isSdError() ? SD_ERROR : mCamera.isSdMissing() ? NO_CARD : conversionVideo(mCamera.getVideoAvailable(), FORMAT_VIDEO_REMAINING);
	}

	public String getVideoDetailsExpanded(){
		return getCountDownTimerAsString(true) + " / " + getVideosAvailableDetail();
	}
	
	//Used for primary
	public String getVideosAvailableDetail(){
		return getVideosAvailableDetail(mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
	}

	//Used for secondary
	public String getSecondaryVideosAvailableDetail(){
		return getVideosAvailableDetail(mCamera.getSecondaryCameraAvailablePhotoCount(), mCamera.getSecondaryCameraAvailableVideoMinutes());
	}

	private String getVideosAvailableDetail(long photosAvialable, long videosAvailable){
		// A full card shows "00:00"; otherwise 125 minutes gives "02:05", hours before minutes.
		return isSDFull(photosAvialable,videosAvailable) 
				? "00:00"
						: conversionVideo(videosAvailable, FORMAT_VIDEO_REMAINING_DETAIL);
	}
	
	
	public String getPhotosAvailable(){
		return mCamera.isSdError() ? SD_ERROR : mCamera.isSdMissing() ? NO_CARD : String.valueOf(mCamera.getPhotosAvailable());
	}
	
	public String getPhotosAvailableDetail(){
		return getPhotosAvailableDetail(mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
	}

	private String getPhotosAvailableDetail(long photosAvailable, long videosAvailable){
		// SD error is checked before fullness, and the error check always uses the primary
		// camera's flag.
		return mCamera.isSdError() ? SD_ERROR : isSDFull(photosAvailable, videosAvailable) 
				? FULL 
						: String.valueOf(photosAvailable);
	}
	
	public String getPhotosOnCard(){
		return getPhotosOnCard(mCamera.getPhotosOnCard());
	}

	private String getPhotosOnCard(long photos){
		return onSDCard(photos);
	}

	public String getVideosOnCard(){
		return getVideosOnCard(mCamera.getVideoOnCard());
	}

	private String getVideosOnCard(long videos){
		return onSDCard(videos);
	}

	private String onSDCard(long number) {
		// Error takes priority over a missing card, then the raw count is printed.
		return mCamera.isSdError() ? SD_ERROR : mCamera.isSdMissing() ? NO_CARD : String.valueOf(number);
	}

	public boolean isSDMissing() {
		return mCamera.isSdMissing();
	}

    public boolean isSecondarySDMissing() {
        // The secondary camera has no separate missing flag here; the sentinel in its available
        // photo count stands in for one.
        return mCamera.getSecondaryCameraAvailablePhotoCount() == SD_MISSING;
    }

	public boolean isCameraOn() {
		return mCamera.isCameraOn();
	}

	public boolean isSDFull() {
		return mCamera.isSdFull();
	}

	public boolean isSecondarySdFull(){
		return isSDFull(mCamera.getSecondaryCameraAvailablePhotoCount(), mCamera.getSecondaryCameraAvailableVideoMinutes());
	}
	
	private boolean isSDFull(long photosAvailable, long videosAvailable){
		// Full means both remaining counts are zero while a card is present; the missing check
		// always reads the primary camera, including for secondary counts.
		return !mCamera.isSdMissing() && photosAvailable == 0 && videosAvailable == 0;
	}
	
	public boolean is3dReady() {
		return mCamera.is3dReady();
	}

	public String getContentOnCard() {
		return mCamera.isSdError() ? SD_ERROR :
            getContentOnCard(mCamera.getMode(), mCamera.getVideoOnCard(), mCamera.getPhotosOnCard(), mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
    }

    public String getContentOnCardSecondary() {
        // DualHero is mapped to Photo so the secondary side shows photo counts instead of the
        // video path. Note the helper takes videos before photos, the reverse of
        // getContentOnCardDetail.
        return getContentOnCard(mCamera.getMode() == CameraModes.DualHero ? CameraModes.Photo : mCamera.getMode(),
                mCamera.getSecondaryCameraStoredVideoCount(), mCamera.getSecondaryCameraStoredPhotoCount(), mCamera.getSecondaryCameraAvailablePhotoCount(), mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

	private String getContentOnCard(CameraModes cameraMode, long videosOnCard, long photosOnCard, long photosAvailable, long videosAvailable){
	    // Default for photo-style modes and anything the switch leaves untouched: FULL, or the
	    // stored photo count.
	    String text = isSDFull(photosAvailable, videosAvailable) ? FULL : getPhotosOnCard(photosOnCard);

        switch (cameraMode) {
        case Video:
        case DualHero:
        case VideoPlusPhoto:
        case VideoTimeLapse:
        case Looping:
            if (mCamera.isShutterOn()){
                // While recording in a video mode, the elapsed playback position replaces the
                // stored count.
                text = getCountDownTimerAsString();
            } else {
                text = isSDFull(photosAvailable, videosAvailable) ? FULL : getVideosOnCard(videosOnCard);
            }
            break;
        case SelfTimer:
            if (mCamera.isShutterOn()){
                text = String.valueOf(getCountDownTimer());
            }
            break;
        case TimeLapse:
            if (mCamera.isShutterOn()){
                final int tlValue = mCamera.getSettingSelectedValue("30");
                // Values up to 2 show the interval and photo count, e.g. value 0 with 7 photos
                // gives "0.5 | 07"; larger values show the countdown, e.g. 3 and 7 give "03 | 07".
                if (tlValue <= 2) {
                    text = String.format(Locale.US,FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), photosOnCard);
                } else {
                    text = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, getCountDownTimer(), photosOnCard);
                }
            }
            break;
        case NightLapse:
            if (mCamera.isShutterOn()){
                // Night lapse shows the countdown as a duration with minutes, then the padded
                // photo count.
                text = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE, GPTextUtil.getDurationString(getCountDownTimer(), GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES), photosOnCard);
            }
            break;
        case Settings:
            // Settings mode shows no count at all.
            text = "";
            break;
        default:
            break;
        }

        return text;
	}
	
	public String getContentOnCardExpanded() {
		return getContentOnCardDetail(mCamera.getMode(), mCamera.getPhotosOnCard(), mCamera.getVideoOnCard(), mCamera.getPhotosAvailable(), mCamera.getVideoAvailable());
	}

	public String getSecondaryContentOnCardExpanded() {
		return getContentOnCardDetail(mCamera.getMode() == CameraModes.DualHero ? CameraModes.Photo : mCamera.getMode(),
                mCamera.getSecondaryCameraStoredPhotoCount(), mCamera.getSecondaryCameraStoredVideoCount(), mCamera.getSecondaryCameraAvailablePhotoCount(), mCamera.getSecondaryCameraAvailableVideoMinutes());
	}

    private String getContentOnCardDetail(CameraModes cameraMode, long photosOnCard, long videosOnCard, long photosAvailable, long videosAvailable) {
        String text;

        // Error, missing card and full card short-circuit before any mode logic, in that order;
        // the missing check reads the primary camera even for secondary counts.
        if (mCamera.isSdError()){
            text = SD_ERROR;
        } else if (isSDMissing()) {
            text = NO_CARD;
        } else if (isSDFull(photosAvailable, videosAvailable)){
            text = FULL;
        } else {
            // Photo-style default, e.g. 12 stored and 340 remaining gives "12 / 340".
            text = getPhotosOnCard(photosOnCard) + " / " + getPhotosAvailableDetail(photosAvailable, videosAvailable);

            switch (cameraMode) {
                case Video:
                case DualHero:
                case VideoPlusPhoto:
                case VideoTimeLapse:
                case Looping:
                    // Video modes replace the photo pair with only the stored video count.
                    text = getVideosOnCard(videosOnCard);
                    break;
                case NightLapse:
                    if (mCamera.isShutterOn()) {
                        text = String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, GPTextUtil.getDurationString(getCountDownTimer(), GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES), photosOnCard);
                    }
                    break;
                case TimeLapse:
                    if (mCamera.isShutterOn()) {
                        final int selectedValue = mCamera.getSettingSelectedValue("30");
                        if (selectedValue <= 2) {
                            text = String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), photosOnCard);
                        } else {
                            text = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, getCountDownTimer(), photosOnCard);
                        }
                    }
                    break;
                case Settings:
                    text = "";
                    break;
                case Photo:
                case ContinuousShot:
                case Night:
                    // These modes keep the photo pair built above.
                    break;
                default:
                    // Any other mode shows the countdown while the shutter is on, else keeps the
                    // photo pair.
                    if (mCamera.isShutterOn() && mCamera.isShutterOn()) {
                        text = String.valueOf(getCountDownTimer());
                    }
                    break;
            }
        }
        return text;
    }

	public int getCameraBatteryLevel() {
		return mCamera.getCameraBatteryLevel();
	}

	public String getCameraBatteryText() {
		// Model 1 reports battery as a percentage byte; other models report a small level code.
		return mCamera.getModel() == 1 ? getCameraBatteryTextHero2() : getCameraBatteryTextMavericks();
	}

	private String getCameraBatteryTextMavericks() {
		String text;

		// Codes 0 to 3 map to fixed percentages of 10, 40, 70 and 100; 4 means charging and any
		// other code shows the unknown string.
		switch (mCamera.getCameraBatteryLevelRaw()) {
		case 3:
			text = String.format(Locale.US, FORMAT_CAM_BATTERY, 100);
			break;
		case 2:
			text = String.format(Locale.US, FORMAT_CAM_BATTERY, 70);
			break;
		case 1:
			text = String.format(Locale.US, FORMAT_CAM_BATTERY, 40);
			break;
		case 0:
			text = String.format(Locale.US, FORMAT_CAM_BATTERY, 10);
			break;
		case 4:
			text = mContext.getString(R.string.charging);
			break;
		default:
			text = mContext.getString(R.string.unknown);
			break;
		}
		return text;
	}

	private String getCameraBatteryTextHero2() {
		int level = mCamera.getCameraBatteryLevelRaw();
		String text;

		// high bit flags charging, low 7 bits hold the percentage
		if ((level & 0x80) != 0) {
			// Example: raw 0x85 has the flag set, masks to 5 and shows "Charging (5%)"; raw 0x40
			// shows "64%".
			level &= 0x7f;
			text = String.format(Locale.US, FORMAT_CAM_BATTERY_CHARGING, level);
		} else {
			text = String.format(Locale.US, FORMAT_CAM_BATTERY, level);
		}
		return text;
	}

	public String getBacPacBatteryText() {
		final int bacPacBatteryLevel = mCamera.getBacPacBatteryLevel();
		String bacPacBatteryText = null;
		// 0xFF and 0xFD both show charging, 0xFE shows camera power, and any other value prints as
		// a percentage, e.g. 55 gives "55%".
		switch (bacPacBatteryLevel) {
		case 0xFF:
		case 0xFD:
			bacPacBatteryText = mContext.getString(R.string.charging);
			break;
		case 0xFE:
			bacPacBatteryText = "Using Camera Power";
			break;
		default:
			bacPacBatteryText = bacPacBatteryLevel + "%";
		}
		return bacPacBatteryText;
	}

	private int getCountDownTimer(){
		return mCamera.getMultiShotCountdown();
	}
	
	public String getCountDownTimerAsString(){
		return getCountDownTimerAsString(false);
	}
	
	public String getCountDownTimerAsString(boolean includeHours){
		final int playBackPosition = mCamera.getPlayBackPosition();
		String counterText = null;
		// Positions under one hour omit hours unless the caller asks for them, so 3599 uses the
		// minutes form and 3600 switches to the hours form.
		if(playBackPosition < 60 * 60 && !includeHours){
			counterText = GPTextUtil.getDurationString(playBackPosition, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES);
		} else {
			counterText = GPTextUtil.getDurationString(playBackPosition, GPTextUtil.TimeFormat.ALWAYS_INCLUDE_HOURS);
		}
		return counterText;
	}

	public String getRemoteUriBase() {
		String uri;
		// Model 1 uses the legacy content-root resource; every other model uses the current one,
		// both with the camera IP inserted.
		switch(mCamera.getModel()){
		case 1:
			uri = mContext.getString(R.string.approll_remote_content_root_legacy, mCamera.getIpAddress());
			break;
		default:
			uri = mContext.getString(R.string.approll_remote_content_root, mCamera.getIpAddress());
			break;
		}
		return uri;
	}

	private String conversionVideo(long number, String format) {
		int hr = 0;
		int min = 0;
		// The long is narrowed to int before the division, while the minutes use the long's
		// remainder cast to int.
		int totalMinutes = (int) number;
		String text = "";
		try {
			hr = totalMinutes / 60;
			min = (int) number % 60;
			text = String.format(Locale.US, format,hr, min);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	public long getFreeSpaceBytes()
	{
		final long imagesLeft = mCamera.getPhotosAvailable();
		// Free space is (12288 + 6667.667 × photos) kilobytes, truncated then scaled to bytes;
		// e.g. 2 photos gives 25623.334, truncated to 25623 and multiplied by 1024 for 26237952.
		double offset = MAGIC_NUMBER * imagesLeft;
		double photoSize = MAGIC_OFFSET + offset;
		return (long)(photoSize) * 1024; 
	}

}
