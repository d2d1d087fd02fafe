// Stand-in for the action-camera SDK's segment: one numbered buffer of a ByteBufferPool, filled
// from position 0 up.
package com.torterex.wsdk.domain.streaming.downloader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Segment {

	private final int mId;
	private final ByteBuffer mBuffer;

	public Segment(int id, int capacity) {
		mId = id;
		mBuffer = ByteBuffer.allocate(capacity);
	}

	public int id() {
		return mId;
	}

	public ByteBuffer buffer() {
		return mBuffer;
	}

	public boolean isFull() {
		return !mBuffer.hasRemaining();
	}

	public void clear() {
		((Buffer) mBuffer).clear();
	}
}
