// Stand-in for the action-camera SDK's downloader base: tells the playback-ready listener, and
// names the camera's port for the live stream (HLS).
package com.torterex.wsdk.domain.streaming.downloader;

import com.torterex.wsdk.domain.streaming.contract.IDownloader;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;

public abstract class BaseDownloader implements IDownloader {

	public static final int HLS_PORT = 8080;

	private final ISupportsPlaybackReady.OnPlaybackReadyListener mOnPlaybackReadyListener;

	protected BaseDownloader(ISupportsPlaybackReady.OnPlaybackReadyListener onPlaybackReadyListener) {
		mOnPlaybackReadyListener = onPlaybackReadyListener;
	}

	/** A segment has come in: playback can go on. */
	protected void notifyPlaybackReady() {
		if (mOnPlaybackReadyListener != null) {
			mOnPlaybackReadyListener.onPlaybackReady();
		}
	}
}
