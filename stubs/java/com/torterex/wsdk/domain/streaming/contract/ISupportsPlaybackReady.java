// Stand-in for the action-camera SDK's playback-ready contract and its listener.
package com.torterex.wsdk.domain.streaming.contract;

public interface ISupportsPlaybackReady {

	interface OnPlaybackReadyListener {

		void onPlaybackReady();

		void onError();
	}
}
