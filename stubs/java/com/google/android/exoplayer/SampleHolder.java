// Stand-in for ExoPlayer 1.x's sample holder (see ExoPlayer): one sample's data, size, time and flags.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

public final class SampleHolder {

	public ByteBuffer data;
	public int size;
	public long timeUs;
	public int flags;
	public boolean decodeOnly;
}
