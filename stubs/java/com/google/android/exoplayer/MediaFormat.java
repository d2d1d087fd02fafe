// Stand-in for ExoPlayer 1.x's media format (see ExoPlayer): what a renderer needs of a video format.
package com.google.android.exoplayer;

import java.util.List;

public final class MediaFormat {

	public final int maxInputSize;
	public final int width;
	public final int height;

	private MediaFormat(int maxInputSize, int width, int height) {
		this.maxInputSize = maxInputSize;
		this.width = width;
		this.height = height;
	}

	public static MediaFormat createVideoFormat(String mimeType, int maxInputSize, int width, int height,
			List<byte[]> initializationData) {
		return new MediaFormat(maxInputSize, width, height);
	}
}
