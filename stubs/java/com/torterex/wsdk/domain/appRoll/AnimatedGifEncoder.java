// Stand-in for the action-camera SDK's animated GIF encoder: writes a GIF89a with one 256-colour
// palette (3 bits red, 3 green, 2 blue) for every frame, LZW-compressed, each frame shown for the
// delay set, looping as set. Frames of another size are scaled to the first frame's size.
package com.torterex.wsdk.domain.appRoll;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AnimatedGifEncoder {

	private OutputStream mOut;
	private int mRepeat = -1;
	private int mDelayCs;
	private int mWidth, mHeight;
	private boolean mFirstFrame = true;

	/** Times to play the animation; 0 loops for ever, -1 (the default) plays it once. */
	public void setRepeat(int iter) {
		mRepeat = iter;
	}

	/** The time each frame stays, in milliseconds. */
	public void setDelay(int ms) {
		mDelayCs = Math.round(ms / 10.0f);
	}

	public boolean start(OutputStream os) {
		mOut = os;
		mFirstFrame = true;
		try {
			os.write("GIF89a".getBytes("US-ASCII"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean addFrame(Bitmap frame) {
		if (mOut == null || frame == null) {
			return false;
		}
		try {
			if (mFirstFrame) {
				mWidth = frame.getWidth();
				mHeight = frame.getHeight();
				writeScreenAndPalette();
				mFirstFrame = false;
			}
			Bitmap image = frame.getWidth() == mWidth && frame.getHeight() == mHeight ? frame
					: Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
			int[] argb = new int[mWidth * mHeight];
			image.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
			byte[] indexed = new byte[argb.length];
			for (int i = 0; i < argb.length; i++) {
				int c = argb[i];
				indexed[i] = (byte) ((((c >> 16) & 0xff) >> 5) << 5 | (((c >> 8) & 0xff) >> 5) << 2 | (c & 0xff) >> 6);
			}
			// graphic control: no disposal, the delay, no transparency
			mOut.write(new byte[] {0x21, (byte) 0xf9, 4, 0, (byte) mDelayCs, (byte) (mDelayCs >> 8), 0, 0});
			mOut.write(0x2c);
			writeShort(0);
			writeShort(0);
			writeShort(mWidth);
			writeShort(mHeight);
			mOut.write(0);
			mOut.write(8);
			writeSubBlocks(lzw(indexed));
			mOut.write(0);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean finish() {
		if (mOut == null) {
			return false;
		}
		try {
			mOut.write(0x3b);
			mOut.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			mOut = null;
		}
	}

	private void writeScreenAndPalette() throws IOException {
		writeShort(mWidth);
		writeShort(mHeight);
		mOut.write(new byte[] {(byte) 0xf7, 0, 0});
		for (int i = 0; i < 256; i++) {
			mOut.write((i >> 5) * 255 / 7);
			mOut.write(((i >> 2) & 7) * 255 / 7);
			mOut.write((i & 3) * 255 / 3);
		}
		if (mRepeat >= 0) {
			mOut.write(new byte[] {0x21, (byte) 0xff, 11});
			mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
			mOut.write(new byte[] {3, 1, (byte) mRepeat, (byte) (mRepeat >> 8), 0});
		}
	}

	private void writeShort(int value) throws IOException {
		mOut.write(value & 0xff);
		mOut.write((value >> 8) & 0xff);
	}

	private void writeSubBlocks(byte[] data) throws IOException {
		for (int i = 0; i < data.length; i += 255) {
			int n = Math.min(255, data.length - i);
			mOut.write(n);
			mOut.write(data, i, n);
		}
	}

	/** GIF's variable-length LZW over 8-bit pixels, bits packed from the low end. */
	private static byte[] lzw(byte[] pixels) {
		Lzw lzw = new Lzw();
		lzw.output(Lzw.CLEAR);
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int prefix = pixels[0] & 0xff;
		for (int i = 1; i < pixels.length; i++) {
			int c = pixels[i] & 0xff;
			int key = prefix << 8 | c;
			Integer code = table.get(key);
			if (code != null) {
				prefix = code;
				continue;
			}
			lzw.output(prefix);
			prefix = c;
			if (lzw.next < 4096) {
				table.put(key, lzw.next++);
			} else {
				table.clear();
				lzw.next = Lzw.CLEAR + 2;
				lzw.clearing = true;
				lzw.output(Lzw.CLEAR);
			}
		}
		lzw.output(prefix);
		lzw.output(Lzw.END);
		return lzw.out.toByteArray();
	}

	private static final class Lzw {
		static final int CLEAR = 256, END = 257;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int next = CLEAR + 2, size = 9, bits, count;
		boolean clearing;

		/** Writes a code; the code size grows once the table outgrows it, and drops back after a clear. */
		void output(int code) {
			bits |= code << count;
			count += size;
			while (count >= 8) {
				out.write(bits & 0xff);
				bits >>>= 8;
				count -= 8;
			}
			if (clearing) {
				size = 9;
				clearing = false;
			} else if (size < 12 && next > (1 << size) - 1) {
				size++;
			}
			if (code == END && count > 0) {
				out.write(bits & 0xff);
			}
		}
	}
}
