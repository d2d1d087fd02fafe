// Stand-in for the action-camera SDK's per-sample metadata: the frame's time, its index in its
// segment, its key-frame flag (as MediaExtractor's sync flag) and what the parser found in it.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import android.media.MediaExtractor;

import com.torterex.wsdk.domain.streaming.player.CopyDataInfo;
import com.torterex.wsdk.domain.streaming.player.IEsParser;

class SampleMetadata {

	private final IEsParser.MetadataHolder mEsMetadata = new IEsParser.MetadataHolder();
	private long mPositionUs = -1;
	private int mFlags;
	private int mFrameIndex = -1;

	IEsParser.MetadataHolder getEsMetadata() {
		return mEsMetadata;
	}

	long getPositionUs() {
		return mPositionUs;
	}

	int getFlags() {
		return mFlags;
	}

	int getFrameIndex() {
		return mFrameIndex;
	}

	void update(CopyDataInfo info) {
		mPositionUs = info.getPositionUs();
		mFrameIndex = info.getFrameIndex();
		mFlags = info.isKeyFrame() ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
	}

	void reset() {
		mPositionUs = -1;
		mFlags = 0;
		mFrameIndex = -1;
		mEsMetadata.width = 0;
		mEsMetadata.height = 0;
	}
}
