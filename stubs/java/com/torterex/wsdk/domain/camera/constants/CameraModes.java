// Stand-in for the action-camera SDK's camera modes, each in its mode group.
package com.torterex.wsdk.domain.camera.constants;

public enum CameraModes {
	Video(ModeGroup.Video),
	DualHero(ModeGroup.Video),
	VideoPlusPhoto(ModeGroup.Video),
	VideoTimeLapse(ModeGroup.Video),
	Looping(ModeGroup.Video),
	Photo(ModeGroup.Photo),
	ContinuousShot(ModeGroup.Photo),
	Night(ModeGroup.Photo),
	SelfTimer(ModeGroup.Photo),
	Burst(ModeGroup.Multishot),
	TimeLapse(ModeGroup.Multishot),
	NightLapse(ModeGroup.Multishot),
	Settings(null);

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
