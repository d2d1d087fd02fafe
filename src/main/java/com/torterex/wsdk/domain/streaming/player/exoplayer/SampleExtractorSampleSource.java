/*
 * Wraps a SampleExtractor as an ExoPlayer SampleSource and rewrites the timestamp of each sample
 * it delivers. readData first asks the current rebaser whether the next sample's time jumps. If it
 * does, a fresh PrerollRebaser is swapped in and a discontinuity is reported; otherwise a format
 * change or a sample is returned. The rebasers are inner classes that read and write this object's
 * offset fields and replace mRebaser themselves, moving from preroll to steady state once the
 * player reports a positive position.
 */
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import android.annotation.TargetApi;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackInfo;
import com.torterex.common.Log;

import java.io.IOException;

@TargetApi(16)
class SampleExtractorSampleSource implements SampleSource {

	public static final String TAG = SampleExtractorSampleSource.class.getSimpleName();

	private static final int REBASE_INITIAL_PREROLL_OFFSET_US = 300000;
	private static final long DEFAULT_FRAME_PERIOD_30_FPS_US = 33366L;
	/**
	 * A forward step larger than this (2.5 s) between consecutive sample times counts as a
	 * discontinuity, as does any backward step.
	 */
	private static final long DISCONTINUITY_THRESHOLD_US = 2500000;

	/**
	 * Decremented on each release call; the extractor reference is dropped only when it reaches
	 * zero, once per downstream renderer.
	 */
	private int remainingReleaseCount;

	private SampleExtractor mSampleExtractor;
	
	private MediaFormat mDownstreamMediaFormat;

	private long mBaseOffset = -1;
	/**
	 * Running synthetic timestamp used during preroll; enable resets it but a discontinuity does
	 * not, so a new PrerollRebaser keeps counting from where the previous one stopped.
	 */
	private long mPrerollRebaseTimeUs = REBASE_INITIAL_PREROLL_OFFSET_US;
	
	private IRebaserBase mRebaser = new PrerollRebaser();

	private boolean prepared;

	public SampleExtractorSampleSource(SampleExtractor sampleExtractor, int downstreamRendererCount) {
		remainingReleaseCount = downstreamRendererCount;
		this.mSampleExtractor = sampleExtractor;

	}

	@Override
	public boolean prepare() throws IOException {
		if (!prepared) {
			mSampleExtractor.prepare();
			prepared = true;
		}
		return true;
	}

	@Override
	public int getTrackCount() {
		return mSampleExtractor.getTrackCount();
	}

	@Override
	public TrackInfo getTrackInfo(int track) {
		return mSampleExtractor.getTrackInfo(track);
	}

	@Override
	public void enable(int track, long timeUs) {		
		// Resets all timestamp state regardless of which track is enabled, so the next sample
		// starts a fresh preroll.
		mDownstreamMediaFormat = null;
		mBaseOffset = -1;
		mPrerollRebaseTimeUs = REBASE_INITIAL_PREROLL_OFFSET_US;
		mRebaser = new PrerollRebaser();
	}

	@Override
	public void disable(int track) {
	}

	@Override
	public boolean continueBuffering(long positionUs) throws IOException {
		return (mSampleExtractor.getSampleCount() > 0);
	}
	
	/**
	 * A null format never counts as a change; the first non-null format always does because
	 * nothing has been sent downstream yet.
	 */
	private boolean resolutionChanged(MediaFormat mediaFormat) {
		return (mediaFormat != null && (mDownstreamMediaFormat == null || 
				(mediaFormat.width != mDownstreamMediaFormat.width) || 
				(mediaFormat.height != mDownstreamMediaFormat.height)));
	}

	@Override
	public int readData(int track, long playbackPositionUs,
			MediaFormatHolder formatHolder, SampleHolder sampleHolder,
			boolean onlyReadDiscontinuity) throws IOException {
	
		int samplesRead = SampleSource.NOTHING_READ;
		int bytesRead = 0;
		
		// check for discontinuity
		if (mRebaser.peekDiscontinuity(mSampleExtractor.peekTimeUs())) {   
			// The sample is not consumed here; the next readData call peeks it again, and the
			// fresh rebaser only records its time.
			handleDiscontinuity();
			samplesRead = SampleSource.DISCONTINUITY_READ;
		}
		else if (!onlyReadDiscontinuity) {

			int sampleTrackIndex = mSampleExtractor.getSampleTrackIndex();

			if (sampleTrackIndex < 0) {
				Log.w(TAG, "END_OF_STREAM");
				if (sampleTrackIndex < 0) {
					samplesRead = SampleSource.END_OF_STREAM;
				}
			}
			else if (sampleTrackIndex == track){

				MediaFormat trackFormat = mSampleExtractor.getTrackFormat(0);    				
				if (resolutionChanged(trackFormat)) {
					formatHolder.format = trackFormat;
					mDownstreamMediaFormat = trackFormat;
					samplesRead = SampleSource.FORMAT_READ;
				}
				else {
					bytesRead = mSampleExtractor.read(sampleHolder);                        
					// The extractor's read result is treated as a SampleSource code, and only an
					// actual sample gets its timestamp rewritten.
					if (bytesRead == SampleSource.SAMPLE_READ) {
						mRebaser.rebase(playbackPositionUs, sampleHolder);
					}        	
					samplesRead = bytesRead;
				}
			}
		}
		return samplesRead;
	}

	@Override
	public void seekToUs(long timeUs) {
		Log.w(TAG, "seekToUs, " + timeUs);
	}

	@Override
	public long getBufferedPositionUs() {
		return mSampleExtractor.getBufferedPositionUs();
	}

	@Override
	public void release() {
		
		if (--remainingReleaseCount == 0) {
			mSampleExtractor = null;
		}
	}

    static android.media.MediaFormat createDefaultVideoTrackFormat() {
         return android.media.MediaFormat.createVideoFormat("video/avc", 1080, 720);
    }

	private void handleDiscontinuity() {    
		Log.i(TAG, "handleDiscontinuity");

		mRebaser = new PrerollRebaser();
	}

	private void updateBaseOffset(SampleHolder sampleHolder,
			long currentUs) {
		// Chosen so the current sample maps exactly to currentUs; e.g. playback at 2,000,000 and a
		// sample at 9,500,000 give an offset of -7,500,000.
		mBaseOffset = currentUs - sampleHolder.timeUs;
	}
	
	private long rebaseTimeInternal(long sampleTimeUs) {
		return sampleTimeUs + mBaseOffset;
	}

	abstract class IRebaserBase {
	
		protected long mLastSampleTimeUs = -1;
	    
	    /**
	     * Stores the peeked time on every call, so peeking the same time twice gives a zero delta
	     * and no discontinuity. For example, a last time of 10,000,000 followed by 13,000,000
	     * gives a delta of 3,000,000, which is over the threshold.
	     */
	    public boolean peekDiscontinuity(long sampleTimeUs) {
	    	
	    	boolean discontinuity = false;
	    	
	    	// A peeked time of -1 is ignored and leaves the stored time unchanged.
	    	if (sampleTimeUs != -1) {
				if (mLastSampleTimeUs == -1) {    				
					// first time through
					mLastSampleTimeUs = sampleTimeUs;    				
				} 
				else {    				
					// calculate delta; going backwards or jumping too far ahead is a discontinuity
					long sampleDelta = sampleTimeUs - mLastSampleTimeUs;    					
					// current becomes last
					mLastSampleTimeUs = sampleTimeUs;
					// check for discontinuity
					if (sampleDelta < 0 || (sampleDelta > DISCONTINUITY_THRESHOLD_US)) {      
						discontinuity = true;
					}
				}
			}
	    	return discontinuity;
	    }
		
		public abstract void rebase(long currentUs, SampleHolder sampleHolder); 
	}
	
	class SteadyStateRebaser extends IRebaserBase 
	{
		/**
		 * Adds the offset fixed by the preroll rebaser, so the source's spacing between samples is
		 * kept.
		 */
		public void rebase(long currentUs, SampleHolder sampleHolder) {
			long origSampleTimeUs = sampleHolder.timeUs;
			sampleHolder.timeUs = rebaseTimeInternal(origSampleTimeUs); 		
		}


	}
	
	class PrerollRebaser extends IRebaserBase
	{	
		/**
		 * This implementation rebases one sample at a time, using
	     * either an interim bias clock, or a final offset clock that increments based
	     * on the interval between samples
		 */
		public void rebase(long currentUs, SampleHolder sampleHolder) { 
			
			long origSampleTimeUs = sampleHolder.timeUs;
			
			// switch base on current server time
			if (currentUs > 0) {
				// place server clock base offset
				updateBaseOffset(sampleHolder, currentUs);
				sampleHolder.timeUs = rebaseTimeInternal(sampleHolder.timeUs); 
				Log.i(TAG, "preroll: rebase offset/orig/rebased, " + mBaseOffset + "," + origSampleTimeUs + "," + sampleHolder.timeUs);
				// switch to steady state rebaser
				mRebaser = new SteadyStateRebaser();
			}
			else {
				// nominal or actual calculated frame rate
				long frameIntervalUs = 0;
				// calculate difference between current sample time and last sample time
				if (mPrevSampleTimeUs >= 0 && (origSampleTimeUs > mPrevSampleTimeUs)) {
	    	        // Uses the real spacing only when the previous original time is known and
	    	        // smaller; otherwise the 30 fps default is added.
	    	        long sampleDeltaIntervalUs = origSampleTimeUs - mPrevSampleTimeUs;    					
	    	        frameIntervalUs = sampleDeltaIntervalUs;
				}
				else {
					// default frame rate @ 30 fps
					frameIntervalUs = DEFAULT_FRAME_PERIOD_30_FPS_US;
				}
				// nominal frame interval rebase
    	        mPrerollRebaseTimeUs += frameIntervalUs;    				
    	        // Example: the first preroll sample gets 300000 + 33366 = 333366, and a next
    	        // sample whose original time is 40,000 later gets 373366.
    	        sampleHolder.timeUs = mPrerollRebaseTimeUs;
	    		Log.i(TAG, "preroll: rebase orig/rebased, " + origSampleTimeUs + "," + sampleHolder.timeUs);
			}
			
			// Stores the original rather than the rebased time, so discontinuity checks stay in
			// the extractor's timebase.
			mLastSampleTimeUs = origSampleTimeUs;
			mPrevSampleTimeUs = origSampleTimeUs;
		}

		private long mPrevSampleTimeUs = -1;


	}

}
