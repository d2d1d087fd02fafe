package com.torterex.wsdk.domain.streaming.player.exoplayer;

import android.annotation.TargetApi;
import android.os.SystemClock;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.torterex.common.Log;

import java.io.IOException;

/**
 * Sample source that marks samples as decode-only to limit the displayed frame rate. The policy here is a simple
 * threshold based drop policy.
 * 
 * 
 */
@TargetApi(16)
/* package */class FrameRateSampleSource extends SampleExtractorSampleSource {
	public static final String TAG = FrameRateSampleSource.class.getSimpleName();

	/**
	 * Container type for passing a frame rate to this class.
	 * 
	 */
	public static class FrameRate {
		public final int frames;
		public final int seconds;
		public final long msecs;

		public FrameRate(int frames, int seconds) {
			this.frames = frames;
			this.seconds = seconds;
			// The long literal keeps seconds * 1000 from overflowing int.
			this.msecs = seconds * 1000l;
		}
	}

	// NOTE 0/0 marks passthrough of the input frame rate; see setFrameRate for exact constraints.
	public static final FrameRate MATCH_INPUT = new FrameRate(0, 0);

	private long mLastElapsedMs;
	private FrameRate mFrameRate = MATCH_INPUT;

	public FrameRateSampleSource(SampleExtractor sampleExtractor, int handledTrackCount) {
		super(sampleExtractor, handledTrackCount);
	}

	/**
	 * Sets the display frame rate.
	 * 
	 * @param frameRate frames per seconds, or {@link #MATCH_INPUT}
	 * @throws IllegalArgumentException if frames == 0 || seconds == 0
	 */
	public void setFrameRate(FrameRate frameRate) throws IllegalArgumentException {
		// This is an identity check: a separately built FrameRate(0, 0) is not MATCH_INPUT and is
		// rejected below.
		if (frameRate == MATCH_INPUT) {
			Log.d(TAG, "MATCH_INPUT");
			mFrameRate = MATCH_INPUT;
		} else {
			if ((frameRate.frames == 0) || (frameRate.seconds == 0)) {
				throw new IllegalArgumentException("invalid frames or seconds");
			}

			mFrameRate = new FrameRate(frameRate.frames, frameRate.seconds);
			Log.d(TAG, "f/ms, " + frameRate.frames + "," + frameRate.msecs);

		}

	}

	@Override
	public int readData(int track, long playbackPositionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder,
			boolean onlyReadDiscontinuity) throws IOException {
		// The holder is reused between reads, so decodeOnly is cleared here. Otherwise a dropped
		// frame's flag would carry over to the next one.
		sampleHolder.decodeOnly = false;
		int sampleReadResult = super.readData(track, playbackPositionUs, formatHolder, sampleHolder,
				onlyReadDiscontinuity);

		// The rate is read once, so a single read uses one rate even if setFrameRate runs at the
		// same time.
		FrameRate frameRate = mFrameRate;

		if ((sampleReadResult == SampleSource.SAMPLE_READ) && (frameRate != MATCH_INPUT)) {
			long elapsedTimeMs = SystemClock.elapsedRealtime();
			long elapsedSincePreviousMs = elapsedTimeMs - mLastElapsedMs;
			if (elapsedSincePreviousMs >= 0) {
				// For 30 frames per 1 s (1000 ms), 20 ms since the last shown frame gives
				// 30*20/1000 = 0, so the frame is decode-only. At 40 ms the result is 1 and the
				// frame is shown. A negative interval leaves the frame shown.
				sampleHolder.decodeOnly = (((frameRate.frames * elapsedSincePreviousMs) / frameRate.msecs) < 1);
			}
			// Only shown frames restart the interval, so dropped frames do not delay the next
			// shown one.
			if (!sampleHolder.decodeOnly) {
				mLastElapsedMs = elapsedTimeMs;
			}
		}

		return sampleReadResult;
	}
}
