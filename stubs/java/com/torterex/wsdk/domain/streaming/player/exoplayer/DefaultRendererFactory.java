// Stand-in for the action-camera SDK's default renderer factory: video only, the SDK's renderer.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public class DefaultRendererFactory implements IVideoRendererFactory {

	@Override
	public TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) {
		return new GoProVideoRenderer(sampleSource, controller);
	}
}
