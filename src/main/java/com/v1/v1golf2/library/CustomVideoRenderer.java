/*
 * Throttles video output. A decoded buffer goes through normal processing only when at least 100
 * microseconds of elapsed real time have passed since the last buffer whose processing returned
 * true. Earlier buffers are handed on with the skip flag set.
 */
package com.v1.v1golf2.library;

import android.media.MediaCodec;

import com.google.android.exoplayer.SampleSource;
import com.torterex.wsdk.domain.streaming.player.exoplayer.ExoPlayerController;
import com.torterex.wsdk.domain.streaming.player.exoplayer.GoProVideoRenderer;

import java.nio.ByteBuffer;

public class CustomVideoRenderer extends GoProVideoRenderer
{
    private long mRenderedAt = 0l;

    public CustomVideoRenderer(SampleSource sampleSource, ExoPlayerController player)
    {
        super(sampleSource, player);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip)
    {
        boolean result;
        if (elapsedRealtimeUs - mRenderedAt >= 100l)
        {
            // The buffer's own presentation time replaces the playback position. Example: after a
            // success at 5,000,000 µs, a buffer at 5,000,060 is skipped and one at 5,000,100 is
            // processed. mRenderedAt advances only on success.
            result = super.processOutputBuffer(bufferInfo.presentationTimeUs, elapsedRealtimeUs, codec, buffer, bufferInfo, bufferIndex, shouldSkip);
            if (result)
                mRenderedAt = elapsedRealtimeUs;
        }
        else
        {
            result = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferInfo, bufferIndex, true);
        }

        return result;
    }
}
