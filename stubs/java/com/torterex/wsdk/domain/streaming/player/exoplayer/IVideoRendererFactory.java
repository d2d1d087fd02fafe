// Stand-in for the action-camera SDK's video renderer factory contract.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public interface IVideoRendererFactory extends IRendererFactory {

	TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller);
}
