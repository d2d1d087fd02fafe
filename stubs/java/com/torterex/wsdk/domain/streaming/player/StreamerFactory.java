// Stand-in for the action-camera SDK's streamer factory: a device without an AVC decoder gets the
// preview-not-supported streamer; otherwise a PreviewStreamer over the camera's live stream (UDP
// when LTP is used, else HLS), replacing the previous streamer, which is released.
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
		if (previous instanceof PreviewStreamer) {
			((PreviewStreamer) previous).release();
		}
		if (!avcSupported) {
			return PREVIEW_NOT_SUPPORTED_STREAMER;
		}
		return new PreviewStreamer(ltpSupported, rendererFactory, listener);
	}
}
