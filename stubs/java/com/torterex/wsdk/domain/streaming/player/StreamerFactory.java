// Stand-in for the action-camera SDK's streamer factory: no preview stream is played here, so every
// request gets the preview-not-supported streamer.
package com.torterex.wsdk.domain.streaming.player;

import com.torterex.wsdk.domain.streaming.contract.IStreamer;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;
import com.torterex.wsdk.domain.streaming.player.exoplayer.IVideoRendererFactory;

public final class StreamerFactory {

	public static final IStreamer PREVIEW_NOT_SUPPORTED_STREAMER = new IStreamer() {
		@Override
		public void pause(String clientId) {
		}

		@Override
		public void resume(String clientId) {
		}

		@Override
		public void setAspectRatioStrategy(int strategy) {
		}
	};

	private StreamerFactory() {
	}

	public static IStreamer createPlayer(boolean avcSupported, boolean ltpSupported,
			IVideoRendererFactory rendererFactory,
			ISupportsPlaybackReady.OnPlaybackReadyListener listener, IStreamer previous) {
		return PREVIEW_NOT_SUPPORTED_STREAMER;
	}
}
