// Stand-in for the action-camera SDK's video renderer: ExoPlayer's video renderer (its stand-in)
// on the controller's event handler, which hears of the video's size and dropped frames.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

public class GoProVideoRenderer extends MediaCodecVideoTrackRenderer {

	private static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	private static final int MAX_DROPPED_FRAMES_TO_NOTIFY = 50;

	public GoProVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) {
		super(sampleSource, VIDEO_SCALING_MODE_SCALE_TO_FIT, 0, controller.getEventHandler(), controller,
				MAX_DROPPED_FRAMES_TO_NOTIFY);
	}
}
