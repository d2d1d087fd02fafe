// Stand-in for the action-camera SDK's copy instruction from the transport-stream reader to the
// sample extractor: a run of video bytes in a downloaded segment (whether it starts a frame, and
// that frame's time, index in the segment and key-frame mark), or the "release pill" that hands the
// segment back once it is read.
package com.torterex.wsdk.domain.streaming.player;

import com.torterex.wsdk.domain.streaming.downloader.Segment;

public class CopyDataInfo {

	private final Segment mSegment;
	private final boolean mReleasePill;
	private final boolean mStartOfFrame;
	private final int mOffset;
	private final int mSize;
	private final long mPositionUs;
	private final int mFrameIndex;
	private final boolean mKeyFrame;

	public CopyDataInfo(Segment segment, int offset, int size, boolean startOfFrame, long positionUs, int frameIndex,
			boolean keyFrame) {
		mSegment = segment;
		mReleasePill = false;
		mOffset = offset;
		mSize = size;
		mStartOfFrame = startOfFrame;
		mPositionUs = positionUs;
		mFrameIndex = frameIndex;
		mKeyFrame = keyFrame;
	}

	private CopyDataInfo(Segment segment) {
		mSegment = segment;
		mReleasePill = true;
		mOffset = 0;
		mSize = 0;
		mStartOfFrame = false;
		mPositionUs = -1;
		mFrameIndex = -1;
		mKeyFrame = false;
	}

	public static CopyDataInfo releasePill(Segment segment) {
		return new CopyDataInfo(segment);
	}

	public Segment getSegment() {
		return mSegment;
	}

	public boolean isReleasePill() {
		return mReleasePill;
	}

	public boolean isStartOfFrame() {
		return mStartOfFrame;
	}

	public int getSize() {
		return mSize;
	}

	public int getOffset() {
		return mOffset;
	}

	public long getPositionUs() {
		return mPositionUs;
	}

	public int getFrameIndex() {
		return mFrameIndex;
	}

	public boolean isKeyFrame() {
		return mKeyFrame;
	}
}
