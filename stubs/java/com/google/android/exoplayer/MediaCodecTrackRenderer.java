// Stand-in for ExoPlayer 1.x's MediaCodec renderer (see ExoPlayer). No codec runs here: each sample
// read from the source (track 0) is handed on as the output buffer, held until
// processOutputBuffer takes it; a new format goes to onInputFormatChanged.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

	private static final int DEFAULT_MAX_INPUT_SIZE = 84992;

	public static class DecoderInitializationException extends Exception {
	}

	public interface EventListener {

		void onDecoderInitializationError(DecoderInitializationException e);

		void onCryptoError(MediaCodec.CryptoException e);
	}

	protected final Handler eventHandler;
	private final SampleSource mSource;
	private final MediaFormatHolder mFormatHolder = new MediaFormatHolder();
	private final SampleHolder mSampleHolder = new SampleHolder();
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private MediaFormat mFormat;
	private boolean mPrepared, mHasOutput, mOutputTaken, mEnded;
	private int mOutputIndex;

	public MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
		mSource = source;
		this.eventHandler = eventHandler;
	}

	@Override
	protected void doPrepare() throws ExoPlaybackException {
		try {
			mPrepared = mSource.prepare();
		} catch (IOException e) {
			throw new ExoPlaybackException(e);
		}
		if (mPrepared) {
			mSource.enable(0, 0);
		}
	}

	@Override
	protected void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
		if (!mPrepared || mEnded) {
			return;
		}
		try {
			mSource.continueBuffering(positionUs);
			if (!mHasOutput) {
				if (mSampleHolder.data == null) {
					mSampleHolder.data = ByteBuffer.allocate(mFormat != null && mFormat.maxInputSize > 0
							? mFormat.maxInputSize : DEFAULT_MAX_INPUT_SIZE);
				}
				mSampleHolder.data.clear();
				int result = mSource.readData(0, positionUs, mFormatHolder, mSampleHolder, false);
				if (result == SampleSource.FORMAT_READ) {
					mFormat = mFormatHolder.format;
					onInputFormatChanged(mFormat);
					return;
				}
				if (result == SampleSource.END_OF_STREAM) {
					mEnded = true;
					return;
				}
				if (result != SampleSource.SAMPLE_READ) {
					return;
				}
				mSampleHolder.data.flip();
				mBufferInfo.set(0, mSampleHolder.size, mSampleHolder.timeUs, mSampleHolder.flags);
				mHasOutput = true;
			}
			// The codec argument is always null in this stub, unlike ExoPlayer, which passes the
			// MediaCodec that produced the buffer, so an override must not call methods on it.
			if (processOutputBuffer(positionUs, elapsedRealtimeUs, null, mSampleHolder.data, mBufferInfo, mOutputIndex,
					mSampleHolder.decodeOnly)) {
				mHasOutput = false;
				mOutputTaken = true;
				mOutputIndex++;
			}
		} catch (IOException e) {
			throw new ExoPlaybackException(e);
		}
	}

	@Override
	protected boolean isReady() {
		return mFormat != null && (mHasOutput || mOutputTaken);
	}

	@Override
	protected boolean isEnded() {
		return mEnded;
	}

	@Override
	protected void release() {
		mSource.release();
	}

	protected void onInputFormatChanged(MediaFormat format) {
	}

	/** Takes the output buffer (true) or leaves it for a later call (false). */
	protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
			ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip);
}
