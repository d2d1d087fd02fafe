/*
 * Reassembles H.264 elementary-stream chunks into whole samples and hands them to a reader.
 * write() copies each chunk into a partial sample segment taken from the empty side of the output
 * pool. When a chunk marks the start of a new frame, the previous sample is flipped, parsed for
 * stream metadata if needed, and moved to the filled side. read(), peekTimeUs() and
 * getTrackFormat() use the filled side, and read() returns each consumed segment to the empty
 * side. Per-sample metadata is indexed by segment id, so every segment id must be below
 * sampleArraySize. One video/avc track is reported, and prepare() must run before getTrackInfo.
 */
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import android.annotation.TargetApi;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackInfo;
import com.torterex.common.Log;
import com.torterex.common.VersionUtil;
import com.torterex.wsdk.domain.streaming.ByteBufferPool;
import com.torterex.wsdk.domain.streaming.downloader.Segment;
import com.torterex.wsdk.domain.streaming.player.CopyDataInfo;
import com.torterex.wsdk.domain.streaming.player.H264EsParser;
import com.torterex.wsdk.domain.streaming.player.IEsParser;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Parses full frames from ES-Parser/Track Writer Queue. Specialized for ES stream.
 * 
 */
@TargetApi(16)
public class SampleExtractor {

	public static final String TAG = SampleExtractor.class.getSimpleName();

	private static final int DEFAULT_INPUT_BUFFER_SIZE = 84992;

	private final H264EsParser mH264EsParser = new H264EsParser();

	private Segment mPartialSample;
	private TrackInfo[] mTrackInfos;

	/**
	 * One reusable metadata slot per output segment id: initializeSample fills it, finalizeSample
	 * parses into it, and releaseSample resets it.
	 */
	private final SampleMetadata[] mSampleMetadata;
	/**
	 * Holds the last format built by updateFormat and keeps it across calls, so getTrackFormat
	 * builds a new format only when the resolution changes.
	 */
	private final MediaFormatHolder mCurrentSampleFormat;
	private final ByteBufferPool mSourceBufferPool;
	private final ByteBufferPool mOutputSamples;

	// presentation time of the last finalized sample
	long mLastBufferedPositionUs = -1;

	public SampleExtractor(int sampleArraySize, ByteBufferPool srcBufferPool, ByteBufferPool outputSamples) {
		mSourceBufferPool = srcBufferPool;
		mOutputSamples = outputSamples;

		mSampleMetadata = new SampleMetadata[sampleArraySize];
		for (int i = 0; i < mSampleMetadata.length; ++i) {
			mSampleMetadata[i] = new SampleMetadata();
		}
		mCurrentSampleFormat = new MediaFormatHolder();
	}

	public void prepare() {
		mLastBufferedPositionUs = -1;

		final int trackCount = getTrackCount();
		mTrackInfos = new TrackInfo[trackCount];
		for (int i = 0; i < trackCount; ++i) {
			mTrackInfos[i] = new TrackInfo("video/avc", -1 /* durationUs */);
		}
	}

	public int getTrackCount() {
		return 1;
	}

	public TrackInfo getTrackInfo(int track) {
		return mTrackInfos[track];
	}

	public int getSampleTrackIndex() {
		return 0;
	}

	/**
	 * Return the media format of the next available frame for MediaCodec configure.
	 * 
	 * @return the format, or null if no frame is available
	 */
	public MediaFormat getTrackFormat(int track) {
		MediaFormat mediaFormat = null;
		if (mOutputSamples.getFilledCount() != 0) {
			// Peeks at the next filled sample without removing it and rebuilds the format from its
			// parsed width and height; if that metadata has no resolution, the previously held
			// format is returned, which may be null.
			updateFormat(mSampleMetadata[mOutputSamples.peekFilled().id()].getEsMetadata(), mCurrentSampleFormat);
			mediaFormat = mCurrentSampleFormat.format;
		}
		return mediaFormat;
	}

	public void write(CopyDataInfo srcData) {
		try {
			Segment currentTransferBuffer = srcData.getSegment();

			// A release pill carries no data; it only returns its source segment, cleared, to the
			// source pool.
			if (srcData.isReleasePill()) {
				currentTransferBuffer.clear();
				mSourceBufferPool.putEmpty(currentTransferBuffer);
			} else {

				// The partial sample is taken lazily, so the first data chunk always has a segment
				// to copy into.
				if (mPartialSample == null) {
					mPartialSample = mOutputSamples.takeEmpty();
				}

				// On interrupt the chunk is dropped without copying, and the partial sample is
				// kept for the next call.
				if (Thread.currentThread().isInterrupted()) {
					Log.i(TAG, "interrupted " + Thread.currentThread().getName());
					return;
				}

				if (srcData.isStartOfFrame()) {
					// A start-of-frame chunk closes the current sample only if it holds bytes; an
					// empty partial sample is reused, so no empty samples are queued.
					if (mPartialSample.buffer().position() > 0) {
						finalizeSample(mPartialSample);
						mPartialSample = mOutputSamples.takeEmpty();
					}
				}

				if (Thread.currentThread().isInterrupted()) {
					Log.i(TAG, "interrupted " + Thread.currentThread().getName());
					return;
				}

				int cbToCopy = srcData.getSize();
				// Copies never overflow the segment: for a 5000-byte chunk with 4096 bytes
				// remaining, only 4096 are copied and the rest of the chunk is lost.
				if (cbToCopy > mPartialSample.buffer().remaining()) {
					Log.w(TAG, "truncating size of copy old/new, " + cbToCopy + "," + mPartialSample.buffer().remaining());
					cbToCopy = mPartialSample.buffer().remaining();
				}
				copy(currentTransferBuffer.buffer(), srcData.getOffset(), cbToCopy, mPartialSample.buffer());

				// Metadata comes only from the first chunk of a frame; continuation chunks add
				// bytes but leave it unchanged.
				if (srcData.isStartOfFrame()) {
					initializeSample(mPartialSample, srcData);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.i(TAG, "SampleExtractor.write interrupted");
		} catch (Exception e) {
			Log.e(TAG, "SampleExtractor.write", e);
		}
	}

	/**
	 * Returns SAMPLE_READ only when bytes were delivered; when nothing is filled it returns
	 * NOTHING_READ without touching the holder.
	 */
	public int read(SampleHolder sampleHolder) {
		if (mOutputSamples.getFilledCount() == 0) {
			return SampleSource.NOTHING_READ; // no sample available
		}

		Segment sample = null;
		int result = SampleSource.NOTHING_READ; // no sample returned
		try {
			sample = mOutputSamples.takeFilled();
			SampleMetadata sampleMetadata = mSampleMetadata[sample.id()];

			if (sampleHolder.data != null) {
				// The whole sample is appended to the holder's buffer, and size is its limit,
				// because finalizeSample left the position at 0.
				sampleHolder.data.put(sample.buffer());
				sampleHolder.size = sample.buffer().limit();
			} else {
				// With no data buffer the sample is still consumed and released, and size 0 makes
				// the call report NOTHING_READ.
				sampleHolder.size = 0;
			}

			sampleHolder.timeUs = sampleMetadata.getPositionUs();
			sampleHolder.flags = sampleMetadata.getFlags();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.w(TAG, "read", e);
			sampleHolder.size = 0;
		} finally {
			// The segment goes back to the empty side in every outcome, including interrupt, so
			// write can reuse it.
			if (sample != null) {
				releaseSample(sample);
			}
		}

		if (sampleHolder.size > 0) {
			result = SampleSource.SAMPLE_READ;
		}
		return result;
	}

	/**
	 * @return next available frame presentation time or -1 if nothing is available.
	 */
	public long peekTimeUs() {
		Segment currentSample = mOutputSamples.peekFilled();
		return (currentSample == null) ? -1
				: mSampleMetadata[currentSample.id()].getPositionUs();
	}

	public int getSampleCount() {
		return mOutputSamples.getFilledCount();
	}

	/**
	 * @return the presentation time of the last processed sample or -1 if none processed.
	 */
	public long getBufferedPositionUs() {
		return mLastBufferedPositionUs;
	}

	private void initializeSample(Segment out, CopyDataInfo srcData) {
		final SampleMetadata sampleMetadata = mSampleMetadata[mPartialSample.id()];
		sampleMetadata.update(srcData);
	}

	/**
	 * @return true if the sample was not thrown out.
	 */
	private boolean finalizeSample(Segment out) {
		boolean sampleUseable = false;
		// Flipping sets the limit to the bytes written and the position to 0, ready for the parser
		// and for read.
		ByteBuffer oputBuf = out.buffer();
		((Buffer) oputBuf).flip();

		final SampleMetadata sampleMetadata = mSampleMetadata[out.id()];
		// Only samples whose metadata frame index is 0 are parsed; a parse failure releases the
		// segment and returns false, so read never sees that sample.
		if (sampleMetadata.getFrameIndex() == 0) {
			try {
				mH264EsParser.parse(oputBuf, sampleMetadata.getEsMetadata());
			} catch (BufferUnderflowException e) {
				Log.w(TAG, "parse es pos/lim, " + oputBuf.position() + "," + oputBuf.limit(), e);
				releaseSample(out);
				return sampleUseable;
			} catch (IOException e) {
				Log.w(TAG, "parse es pos/lim, " + oputBuf.position() + "," + oputBuf.limit(), e);
				releaseSample(out);
				return sampleUseable;
			}
		}
		((Buffer) oputBuf).position(0);

		// The position was reset to 0 just before, because parsing may advance it and read copies
		// from the current position.
		mOutputSamples.putFilled(out);
		sampleUseable = true;
		// Tracks the time of the newest finalized sample, which getBufferedPositionUs reports.
		mLastBufferedPositionUs = sampleMetadata.getPositionUs();

		return sampleUseable;
	}

	private void releaseSample(Segment out) {
		mSampleMetadata[out.id()].reset();
		out.clear();
		mOutputSamples.putEmpty(out);
	}

	/**
	 * Replaces the held format with a new video format when the parsed resolution is known and differs from the
	 * current one.
	 * 
	 * @return true if the format was replaced
	 */
	private static boolean updateFormat(IEsParser.MetadataHolder metadata, MediaFormatHolder outMediaFormatHolder) {
		boolean changed = false;

		// A zero width or height means the resolution is not known yet, and the held format is
		// kept.
		if (   (metadata.width != 0) && (metadata.height != 0)
			&& (  (outMediaFormatHolder.format == null) 
					|| (outMediaFormatHolder.format.width != metadata.width)
					|| (outMediaFormatHolder.format.height != metadata.height))) {
			outMediaFormatHolder.format = createVideoFormat(metadata.width, metadata.height);
			changed = true;
		}

		return changed;
	}

	private static MediaFormat createVideoFormat(int width, int height) {
		// The input buffer size is 84992 bytes on Jelly Bean MR2 and later, and 0 on older
		// releases.
		return MediaFormat.createVideoFormat("video/avc",
				(VersionUtil.hasJellyBeanMR2())
						? DEFAULT_INPUT_BUFFER_SIZE
						: 0, width, height, null);
	}

	private int copy(ByteBuffer input, int index, int cbToCopy, ByteBuffer output) throws InterruptedException {
		// A read-only view bounded to index through index + cbToCopy copies the range without
		// moving the input's own position or limit; for index 100 and 50 bytes, bytes 100 to 149
		// are appended and the output position advances by 50.
		ByteBuffer dupLim = input.asReadOnlyBuffer();
		((Buffer) dupLim).limit(index + cbToCopy);
		((Buffer) dupLim).position(index);
		output.put(dupLim);
		return cbToCopy;
	}
}
