// Stand-in for the action-camera SDK's buffer pool: a fixed set of segments (ids 0..count-1), each
// either empty (free to fill) or filled (waiting for its reader), handed between threads.
package com.torterex.wsdk.domain.streaming;

import com.torterex.wsdk.domain.streaming.downloader.Segment;

import java.util.concurrent.LinkedBlockingQueue;

public class ByteBufferPool {

	private final LinkedBlockingQueue<Segment> mEmpty = new LinkedBlockingQueue<Segment>();
	private final LinkedBlockingQueue<Segment> mFilled = new LinkedBlockingQueue<Segment>();

	public ByteBufferPool(int count, int capacity) {
		for (int i = 0; i < count; i++) {
			mEmpty.add(new Segment(i, capacity));
		}
	}

	public int getFilledCount() {
		return mFilled.size();
	}

	/** The oldest filled segment, left in place; null when there is none. */
	public Segment peekFilled() {
		return mFilled.peek();
	}

	public Segment takeFilled() throws InterruptedException {
		return mFilled.take();
	}

	public Segment takeEmpty() throws InterruptedException {
		return mEmpty.take();
	}

	public void putFilled(Segment segment) {
		mFilled.add(segment);
	}

	public void putEmpty(Segment segment) {
		mEmpty.add(segment);
	}
}
