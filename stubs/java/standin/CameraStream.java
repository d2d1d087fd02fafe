// Part of the stand-in action camera (see ActionCamera): the video it shows and records, made here.
// Each second is one numbered segment of MPEG-2 transport stream (PAT, PMT, then H.264 on PID
// 0x1011): 10 frames, the first an IDR frame drawn as raw (I_PCM) macroblocks, a field of colour with
// a bar that moves from second to second, the other nine repeat it (P frames whose macroblocks are
// all skipped). The stream is real: a decoder such as ffmpeg plays it. Continuity counters run on
// from segment to segment, so a recording is its segments one after another.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class CameraStream {

	static final int WIDTH = 256, HEIGHT = 144, FRAMES_PER_SEGMENT = 10, FRAME_TICKS = 9000;
	private static final int PMT_PID = 0x0100, VIDEO_PID = 0x1011;
	private static final int VIDEO_PACKETS = videoPackets();

	private CameraStream() {
	}

	/** The picture of second n, as RGB. */
	static int[] picture(long n) {
		float hue = (n * 47 % 360) / 360f;
		int background = java.awt.Color.HSBtoRGB(hue, 0.6f, 0.8f) & 0xffffff;
		int bar = (int) (n * 16 % WIDTH);
		int[] rgb = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				rgb[y * WIDTH + x] = x >= bar && x < bar + 16 ? 0xf0f0f0 : background;
			}
		}
		return rgb;
	}

	static byte[] jpeg(int[] rgb) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, WIDTH, HEIGHT, rgb, 0, WIDTH);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Second n of the stream. */
	static byte[] segment(long n) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cc = (int) (n % 16);
		psi(out, 0, cc, new int[] {0x00, 0xb0, 13, 0x00, 0x01, 0xc1, 0x00, 0x00, 0x00, 0x01, 0xe0 | PMT_PID >> 8, PMT_PID & 0xff});
		psi(out, PMT_PID, cc, new int[] {0x02, 0xb0, 18, 0x00, 0x01, 0xc1, 0x00, 0x00, 0xe0 | VIDEO_PID >> 8, VIDEO_PID & 0xff,
				0xf0, 0x00, 0x1b, 0xe0 | VIDEO_PID >> 8, VIDEO_PID & 0xff, 0xf0, 0x00});
		int[] videoCc = {(int) (n * VIDEO_PACKETS % 16)};
		byte[] idr = idr(picture(n));
		for (int i = 0; i < FRAMES_PER_SEGMENT; i++) {
			long pts = (n * FRAMES_PER_SEGMENT + i) * FRAME_TICKS + 90000;
			pes(out, i == 0 ? idr : skipped(i), pts, i == 0, videoCc);
		}
		return out.toByteArray();
	}

	private static int videoPackets() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] cc = {0};
		for (int i = 0; i < FRAMES_PER_SEGMENT; i++) {
			pes(out, i == 0 ? idr(picture(0)) : skipped(i), 90000, i == 0, cc);
		}
		return out.size() / 188;
	}

	private static void psi(ByteArrayOutputStream out, int pid, int cc, int[] section) {
		byte[] packet = new byte[188];
		java.util.Arrays.fill(packet, (byte) 0xff);
		packet[0] = 0x47;
		packet[1] = (byte) (0x40 | pid >> 8);
		packet[2] = (byte) pid;
		packet[3] = (byte) (0x10 | cc);
		packet[4] = 0;
		for (int i = 0; i < section.length; i++) {
			packet[5 + i] = (byte) section[i];
		}
		int crc = crc32(packet, 5, section.length);
		for (int i = 0; i < 4; i++) {
			packet[5 + section.length + i] = (byte) (crc >> (24 - 8 * i));
		}
		out.write(packet, 0, 188);
	}

	private static int crc32(byte[] data, int from, int length) {
		int crc = 0xffffffff;
		for (int i = from; i < from + length; i++) {
			crc ^= (data[i] & 0xff) << 24;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 0x80000000) != 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
			}
		}
		return crc;
	}

	/** One frame as a PES in video packets; a key frame's first packet marks random access and the PCR. */
	private static void pes(ByteArrayOutputStream out, byte[] es, long pts, boolean key, int[] cc) {
		ByteArrayOutputStream pes = new ByteArrayOutputStream();
		pes.write(new byte[] {0, 0, 1, (byte) 0xe0, 0, 0, (byte) 0x80, (byte) 0x80, 5}, 0, 9);
		pes.write(0x21 | (int) (pts >> 29) & 0x0e);
		pes.write((int) (pts >> 22));
		pes.write(0x01 | (int) (pts >> 14) & 0xfe);
		pes.write((int) (pts >> 7));
		pes.write(0x01 | (int) (pts << 1) & 0xfe);
		pes.write(es, 0, es.length);
		byte[] payload = pes.toByteArray();
		for (int pos = 0; pos < payload.length;) {
			boolean first = pos == 0;
			byte[] flags = first && key ? pcr(pts - 9000) : new byte[0];
			int space = 184 - (flags.length == 0 ? 0 : 1 + flags.length);
			int n = Math.min(space, payload.length - pos);
			int adaptation = 184 - n;
			out.write(0x47);
			out.write((first ? 0x40 : 0) | VIDEO_PID >> 8);
			out.write(VIDEO_PID & 0xff);
			out.write((adaptation > 0 ? 0x30 : 0x10) | cc[0]++ & 0x0f);
			if (adaptation > 0) {
				out.write(adaptation - 1);
				if (adaptation > 1) {
					byte[] field = new byte[adaptation - 1];
					java.util.Arrays.fill(field, (byte) 0xff);
					if (flags.length > 0) {
						System.arraycopy(flags, 0, field, 0, flags.length);
					} else {
						field[0] = 0;
					}
					out.write(field, 0, field.length);
				}
			}
			out.write(payload, pos, n);
			pos += n;
		}
	}

	/** Adaptation flags with random access and the PCR (base only). */
	private static byte[] pcr(long base) {
		return new byte[] {0x50, (byte) (base >> 25), (byte) (base >> 17), (byte) (base >> 9), (byte) (base >> 1),
				(byte) (base << 7 | 0x7e), 0};
	}

	private static byte[] idr(int[] rgb) {
		Bits sps = new Bits();
		sps.u(8, 66).u(8, 0xc0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).u(1, 1).u(1, 1)
				.u(1, 0).u(1, 0).trailing();
		Bits pps = new Bits();
		pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).trailing();
		Bits slice = new Bits();
		slice.ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0);
		for (int my = 0; my < HEIGHT / 16; my++) {
			for (int mx = 0; mx < WIDTH / 16; mx++) {
				slice.ue(25).align();
				for (int y = 0; y < 16; y++) {
					for (int x = 0; x < 16; x++) {
						slice.u(8, ycbcr(rgb[(my * 16 + y) * WIDTH + mx * 16 + x])[0]);
					}
				}
				for (int c = 1; c <= 2; c++) {
					for (int y = 0; y < 8; y++) {
						for (int x = 0; x < 8; x++) {
							slice.u(8, ycbcr(rgb[(my * 16 + y * 2) * WIDTH + mx * 16 + x * 2])[c]);
						}
					}
				}
			}
		}
		slice.trailing();
		ByteArrayOutputStream es = new ByteArrayOutputStream();
		nal(es, 0x67, sps);
		nal(es, 0x68, pps);
		nal(es, 0x65, slice);
		return es.toByteArray();
	}

	/** Frame i of a segment: every macroblock skipped, so it shows the key frame again. */
	private static byte[] skipped(int i) {
		Bits slice = new Bits();
		slice.ue(0).ue(5).ue(0).u(4, i).u(1, 0).u(1, 0).u(1, 0).se(0).ue(WIDTH / 16 * (HEIGHT / 16)).trailing();
		ByteArrayOutputStream es = new ByteArrayOutputStream();
		nal(es, 0x41, slice);
		return es.toByteArray();
	}

	private static int[] ycbcr(int rgb) {
		int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
		return new int[] {clip(16 + (66 * r + 129 * g + 25 * b + 128 >> 8)), clip(128 + (-38 * r - 74 * g + 112 * b + 128 >> 8)),
				clip(128 + (112 * r - 94 * g - 18 * b + 128 >> 8))};
	}

	private static int clip(int v) {
		return Math.max(1, Math.min(255, v));
	}

	/** A NAL unit after a start code, with emulation-prevention bytes put in. */
	private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
		out.write(new byte[] {0, 0, 0, 1, (byte) header}, 0, 5);
		int zeros = 0;
		for (byte b : rbsp.out.toByteArray()) {
			if (zeros >= 2 && (b & 0xff) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
	}

	/** Writes bits most significant first, and Exp-Golomb codes. */
	private static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int mByte, mCount;

		Bits u(int n, int value) {
			for (int i = n - 1; i >= 0; i--) {
				mByte = mByte << 1 | (value >> i) & 1;
				if (++mCount == 8) {
					out.write(mByte);
					mByte = 0;
					mCount = 0;
				}
			}
			return this;
		}

		Bits ue(int value) {
			int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
			return u(bits - 1, 0).u(bits, value + 1);
		}

		Bits se(int value) {
			return ue(value <= 0 ? -2 * value : 2 * value - 1);
		}

		Bits align() {
			while (mCount != 0) {
				u(1, 0);
			}
			return this;
		}

		Bits trailing() {
			return u(1, 1).align();
		}
	}
}
