// Stand-in for ExoPlayer 1.x's video renderer (see ExoPlayer, MediaCodecTrackRenderer). Frames are
// not decoded: one due within 30 ms of the playback position counts as drawn on the surface set by
// MSG_SET_SURFACE, one more than 30 ms late or marked skip is dropped, an early one waits. The
// listener hears of the video's size, the first frame drawn and the frames dropped.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

	public static final int MSG_SET_SURFACE = 1;

	public interface EventListener extends MediaCodecTrackRenderer.EventListener {

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

		void onDrawnToSurface(Surface surface);

		void onDroppedFrames(int count, long elapsed);
	}

	private final EventListener mEventListener;
	private final int mMaxDroppedFrameCountToNotify;
	private volatile Surface mSurface;
	private boolean mDrawn;
	private int mDroppedFrames;
	private long mDroppedSinceMs;

	/**
	 * videoScalingMode and allowedJoiningTimeMs are ignored in this stub, unlike ExoPlayer, which
	 * uses both.
	 */
	public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
			Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
		super(source, eventHandler);
		mEventListener = eventListener;
		mMaxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
	}

	@Override
	public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
		if (messageType == MSG_SET_SURFACE) {
			mSurface = (Surface) message;
			mDrawn = false;
		}
	}

	@Override
	protected boolean isReady() {
		return mSurface != null && super.isReady();
	}

	@Override
	protected void onInputFormatChanged(final MediaFormat format) {
		if (eventHandler != null && mEventListener != null) {
			eventHandler.post(new Runnable() {
				@Override
				public void run() {
					// The pixel width-height ratio is always reported as 1 in this stub, unlike
					// ExoPlayer, which reports the ratio carried by the format.
					mEventListener.onVideoSizeChanged(format.width, format.height, 1f);
				}
			});
		}
	}

	@Override
	protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
		long earlyUs = bufferInfo.presentationTimeUs - positionUs;
		if (shouldSkip) {
			return true;
		}
		if (earlyUs < -30000 || mSurface == null) {
			dropped(elapsedRealtimeUs);
			return true;
		}
		if (earlyUs >= 30000) {
			return false;
		}
		if (!mDrawn) {
			mDrawn = true;
			final Surface surface = mSurface;
			if (eventHandler != null && mEventListener != null) {
				eventHandler.post(new Runnable() {
					@Override
					public void run() {
						mEventListener.onDrawnToSurface(surface);
					}
				});
			}
		}
		return true;
	}

	private void dropped(long elapsedRealtimeUs) {
		if (mDroppedFrames++ == 0) {
			mDroppedSinceMs = elapsedRealtimeUs / 1000;
		}
		if (mDroppedFrames >= mMaxDroppedFrameCountToNotify && eventHandler != null && mEventListener != null) {
			final int count = mDroppedFrames;
			final long elapsed = elapsedRealtimeUs / 1000 - mDroppedSinceMs;
			mDroppedFrames = 0;
			eventHandler.post(new Runnable() {
				@Override
				public void run() {
					mEventListener.onDroppedFrames(count, elapsed);
				}
			});
		}
	}
}
