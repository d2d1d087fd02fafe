// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves: the player
// contract the action-camera SDK's preview uses. Factory.newInstance gives ExoPlayerImpl, a small
// player that runs its renderers on one playback thread.
package com.google.android.exoplayer;

public interface ExoPlayer {

	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;

	long UNKNOWN_TIME = -1;

	/** A renderer or other part the player's messages go to, on the playback thread. */
	interface ExoPlayerComponent {

		void handleMessage(int messageType, Object message) throws ExoPlaybackException;
	}

	interface Listener {

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayWhenReadyCommitted();

		void onPlayerError(ExoPlaybackException error);
	}

	final class Factory {

		private Factory() {
		}

		public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
			return new ExoPlayerImpl(rendererCount);
		}
	}

	void addListener(Listener listener);

	void prepare(TrackRenderer... renderers);

	void setRendererEnabled(int index, boolean enabled);

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	void seekTo(long positionMs);

	void stop();

	void release();

	void sendMessage(ExoPlayerComponent target, int messageType, Object message);

	void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

	int getPlaybackState();

	long getCurrentPosition();

	long getDuration();
}
