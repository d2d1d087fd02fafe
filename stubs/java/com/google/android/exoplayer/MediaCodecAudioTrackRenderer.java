// Stand-in for ExoPlayer 1.x's audio renderer (see ExoPlayer, MediaCodecTrackRenderer): samples are
// taken as they fall due; nothing is played.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.nio.ByteBuffer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

	public MediaCodecAudioTrackRenderer(SampleSource source, Handler eventHandler) {
		super(source, eventHandler);
	}

	@Override
	protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
		return shouldSkip || bufferInfo.presentationTimeUs <= positionUs;
	}
}
