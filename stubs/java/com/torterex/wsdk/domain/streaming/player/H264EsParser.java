// Stand-in for the action-camera SDK's H.264 parser: finds the sequence parameter set (NAL type 7)
// in a frame of Annex B byte stream and reads the picture's width and height from it, cropping
// applied. A frame without one leaves the metadata as it was.
package com.torterex.wsdk.domain.streaming.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class H264EsParser implements IEsParser {

	private static final int NAL_SPS = 7;

	@Override
	public void parse(ByteBuffer frame, MetadataHolder metadata) throws IOException {
		int end = frame.limit();
		for (int i = frame.position(); i + 3 < end; i++) {
			if (frame.get(i) == 0 && frame.get(i + 1) == 0 && frame.get(i + 2) == 1 && (frame.get(i + 3) & 0x1f) == NAL_SPS) {
				readSps(rbsp(frame, i + 4, end), metadata);
				return;
			}
		}
	}

	/** The NAL's payload up to the next start code, emulation-prevention bytes (00 00 03) removed. */
	private static byte[] rbsp(ByteBuffer frame, int from, int end) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int zeros = 0;
		for (int i = from; i < end; i++) {
			int b = frame.get(i) & 0xff;
			if (zeros >= 2 && b == 1) {
				break;
			}
			if (zeros >= 2 && b == 3) {
				zeros = 0;
				continue;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	private static void readSps(byte[] sps, MetadataHolder metadata) throws IOException {
		Bits bits = new Bits(sps);
		int profile = bits.u(8);
		bits.u(16); // constraint flags, level
		bits.ue(); // seq_parameter_set_id
		int chromaFormat = 1;
		if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
				|| profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134) {
			chromaFormat = bits.ue();
			if (chromaFormat == 3) {
				bits.u(1);
			}
			bits.ue();
			bits.ue();
			bits.u(1);
			if (bits.u(1) == 1) {
				for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++) {
					if (bits.u(1) == 1) {
						skipScalingList(bits, i < 6 ? 16 : 64);
					}
				}
			}
		}
		bits.ue(); // log2_max_frame_num_minus4
		int pocType = bits.ue();
		if (pocType == 0) {
			bits.ue();
		} else if (pocType == 1) {
			bits.u(1);
			bits.se();
			bits.se();
			int cycle = bits.ue();
			for (int i = 0; i < cycle; i++) {
				bits.se();
			}
		}
		bits.ue(); // max_num_ref_frames
		bits.u(1);
		int widthMbs = bits.ue() + 1;
		int heightMapUnits = bits.ue() + 1;
		int frameMbsOnly = bits.u(1);
		if (frameMbsOnly == 0) {
			bits.u(1);
		}
		bits.u(1);
		int cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
		if (bits.u(1) == 1) {
			cropLeft = bits.ue();
			cropRight = bits.ue();
			cropTop = bits.ue();
			cropBottom = bits.ue();
		}
		int cropUnitX = chromaFormat == 0 || chromaFormat == 3 ? 1 : 2;
		int cropUnitY = (chromaFormat == 1 ? 2 : 1) * (2 - frameMbsOnly);
		int width = widthMbs * 16 - cropUnitX * (cropLeft + cropRight);
		int height = (2 - frameMbsOnly) * heightMapUnits * 16 - cropUnitY * (cropTop + cropBottom);
		if (width <= 0 || height <= 0) {
			throw new IOException("bad picture size in SPS: " + width + "x" + height);
		}
		metadata.width = width;
		metadata.height = height;
	}

	private static void skipScalingList(Bits bits, int size) {
		int last = 8, next = 8;
		for (int j = 0; j < size; j++) {
			if (next != 0) {
				next = (last + bits.se() + 256) % 256;
			}
			last = next == 0 ? last : next;
		}
	}

	/** Reads bits, unsigned and Exp-Golomb coded, most significant first. */
	private static final class Bits {
		private final byte[] mData;
		private int mBit;

		Bits(byte[] data) {
			mData = data;
		}

		int u(int n) {
			int value = 0;
			for (int i = 0; i < n; i++) {
				if (mBit >> 3 >= mData.length) {
					throw new BufferUnderflowException();
				}
				value = value << 1 | (mData[mBit >> 3] >> (7 - (mBit & 7))) & 1;
				mBit++;
			}
			return value;
		}

		int ue() {
			int zeros = 0;
			while (u(1) == 0) {
				zeros++;
			}
			return (1 << zeros) - 1 + u(zeros);
		}

		int se() {
			int k = ue();
			return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
		}
	}
}
