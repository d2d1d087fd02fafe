// Part of the action-camera SDK stand-in's preview chain (see StreamerFactory): reads the MPEG-2
// transport stream in a downloaded segment (188-byte packets) and hands the video packets' payload
// to the sample extractor, a PES start beginning a frame with its presentation time; then (also
// when the thread is stopped) the release pill that gives the segment back.
package com.torterex.wsdk.domain.streaming.player;

import com.torterex.wsdk.domain.streaming.StreamingConstants;
import com.torterex.wsdk.domain.streaming.downloader.Segment;
import com.torterex.wsdk.domain.streaming.player.exoplayer.SampleExtractor;

import java.nio.ByteBuffer;

final class TsReader {

	private static final int PACKET = StreamingConstants.MPEG2_TS_PACKET_SIZE;

	private TsReader() {
	}

	static void read(Segment segment, SampleExtractor extractor) {
		ByteBuffer b = segment.buffer();
		int end = b.position();
		int videoPid = StreamingConstants.TransportStreamPid.DEFAULT_VIDEO.pid();
		int frameIndex = 0;
		try {
			for (int off = 0; off + PACKET <= end && !Thread.currentThread().isInterrupted(); off += PACKET) {
				if ((b.get(off) & 0xff) != StreamingConstants.MPEG2_TS_SYNC_BYTE) {
					// lost sync: go on from the next sync byte
					int next = off + 1;
					while (next < end && (b.get(next) & 0xff) != StreamingConstants.MPEG2_TS_SYNC_BYTE) {
						next++;
					}
					off = next - PACKET;
					continue;
				}
				boolean unitStart = (b.get(off + 1) & 0x40) != 0;
				int pid = (b.get(off + 1) & 0x1f) << 8 | b.get(off + 2) & 0xff;
				int adaptation = (b.get(off + 3) >> 4) & 3;
				if (pid != videoPid || (adaptation & 1) == 0) {
					continue;
				}
				int p = off + 4;
				boolean randomAccess = false;
				if ((adaptation & 2) != 0) {
					int length = b.get(p) & 0xff;
					randomAccess = length > 0 && (b.get(p + 1) & 0x40) != 0;
					p += 1 + length;
				}
				if (p >= off + PACKET) {
					continue;
				}
				if (unitStart) {
					if (b.get(p) != 0 || b.get(p + 1) != 0 || b.get(p + 2) != 1) {
						continue;
					}
					long ptsUs = StreamingConstants.INVALID_PTS;
					if ((b.get(p + 7) & 0x80) != 0) {
						long pts = (long) (b.get(p + 9) & 0x0e) << 29 | (b.get(p + 10) & 0xff) << 22
								| (b.get(p + 11) & 0xfe) << 14 | (b.get(p + 12) & 0xff) << 7 | (b.get(p + 13) & 0xfe) >> 1;
						ptsUs = pts * 100 / 9;
					}
					p += 9 + (b.get(p + 8) & 0xff);
					extractor.write(new CopyDataInfo(segment, p, off + PACKET - p, true, ptsUs, frameIndex++, randomAccess));
				} else {
					extractor.write(new CopyDataInfo(segment, p, off + PACKET - p, false, StreamingConstants.INVALID_PTS, -1, false));
				}
			}
		} finally {
			extractor.write(CopyDataInfo.releasePill(segment));
		}
	}
}
