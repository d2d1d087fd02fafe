// Stand-in for ExoPlayer 1.x's track info (see ExoPlayer).
package com.google.android.exoplayer;

public final class TrackInfo {

	public final String mimeType;
	public final long durationUs;

	public TrackInfo(String mimeType, long durationUs) {
		this.mimeType = mimeType;
		this.durationUs = durationUs;
	}
}
