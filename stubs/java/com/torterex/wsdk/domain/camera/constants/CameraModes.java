// Stand-in for the action-camera SDK's camera modes, each in its mode group. A mode goes to the
// camera as its position here (camera/CM); a mode the camera reports that is not here is Unknown.
package com.torterex.wsdk.domain.camera.constants;

public enum CameraModes {
	Video(ModeGroup.Video),
	Photo(ModeGroup.Photo),
	Burst(ModeGroup.Multishot),
	TimeLapse(ModeGroup.Multishot),
	SelfTimer(ModeGroup.Photo),
	DualHero(ModeGroup.Video),
	VideoPlusPhoto(ModeGroup.Video),
	VideoTimeLapse(ModeGroup.Video),
	Looping(ModeGroup.Video),
	NightLapse(ModeGroup.Multishot),
	Night(ModeGroup.Photo),
	ContinuousShot(ModeGroup.Photo),
	Settings(null),
	Unknown(null);

	public enum ModeGroup {
		Video, Photo, Multishot
	}

	private final ModeGroup mGroup;

	CameraModes(ModeGroup group) {
		mGroup = group;
	}

	public ModeGroup getGroup() {
		return mGroup;
	}
}
