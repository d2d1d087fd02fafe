// Stand-in for ExoPlayer 1.x's track renderer (see ExoPlayer): the player prepares it once and then
// gives it work with the playback position.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

	protected abstract void doPrepare() throws ExoPlaybackException;

	protected abstract void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

	protected abstract boolean isReady();

	protected abstract boolean isEnded();

	protected void release() {
	}

	@Override
	public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
	}
}
