package com.torterex.wsdk.domain.streaming;

import android.media.MediaFormat;

public class StreamingConstants {

    /**
     * Size caps and defaults for decoded preview video, in pixels.
     */
    public class Video {
        public final static String DEFAULT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

        public final static int MAX_WIDTH = 1080;
        public final static int MAX_HEIGHT = 720;
        public final static int DEFAULT_WIDTH = 432;
        public final static int DEFAULT_HEIGHT = 240;
    }

    /**
     * Packet identifiers that mark each elementary stream in a transport stream packet header.
     * Each value fits the 13-bit PID field.
     */
    public static enum TransportStreamPid {

        /**
         * Avc source (streaming h.264)
         */
        DEFAULT_VIDEO(0x1011),
        DEFAULT_AUDIO(0x1100),

        /**
         * Telemetry source
         */
        DEFAULT_TELEMETRY(0x0200);

        private int mPid;

        private TransportStreamPid(int pid) {
            mPid = pid;
        }

        public int pid() {
            return mPid;
        }
    }

    /**
     * MPEG2 Transport Stream's required packet size
     */
    public static final int MPEG2_TS_PACKET_SIZE = 188;

    /**
     * This is the required first byte of an MPEG2 Transport Stream packet.
     */
    public static final int MPEG2_TS_SYNC_BYTE = 0x47;

    /**
     * Reserved for unknown or invalid presentation timestamp.
     */
    public static final long INVALID_PTS = -1L;
}
