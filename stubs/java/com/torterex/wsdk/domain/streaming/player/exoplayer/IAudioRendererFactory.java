// Stand-in for the action-camera SDK's audio renderer factory contract.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public interface IAudioRendererFactory extends IRendererFactory {

	TrackRenderer createAudioRenderer(SampleSource sampleSource, ExoPlayerController controller);
}
