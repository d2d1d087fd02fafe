// Stand-in for ExoPlayer 1.x's media format holder (see ExoPlayer).
package com.google.android.exoplayer;

public final class MediaFormatHolder {

	public MediaFormat format;
}
