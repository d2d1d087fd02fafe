// Stand-in for ExoPlayer 1.x's sample source contract (see ExoPlayer).
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

	int END_OF_STREAM = -1;
	int NOTHING_READ = -2;
	int SAMPLE_READ = -3;
	int FORMAT_READ = -4;
	int DISCONTINUITY_READ = -5;

	boolean prepare() throws IOException;

	int getTrackCount();

	TrackInfo getTrackInfo(int track);

	void enable(int track, long timeUs);

	void disable(int track);

	boolean continueBuffering(long playbackPositionUs) throws IOException;

	int readData(int track, long playbackPositionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder,
			boolean onlyReadDiscontinuity) throws IOException;

	void seekToUs(long timeUs);

	long getBufferedPositionUs();

	void release();
}
