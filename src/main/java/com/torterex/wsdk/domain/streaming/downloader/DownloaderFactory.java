/*
 * Builds the stream downloader: UDP when the LTP protocol is supported, HLS otherwise, or a
 * file-based one reading local storage; the most recent instance built is also kept in a static
 * field.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.content.Context;
import android.os.Environment;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.streaming.contract.IDownloader;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;

import java.io.File;

public class DownloaderFactory {
    public static final String TAG = DownloaderFactory.class.getSimpleName();

    private static IDownloader mDownloader = null;

    public static IDownloader createDownloader(boolean ltpProtocolSupported, ISupportsPlaybackReady.OnPlaybackReadyListener onPlaybackReadyListener) {

        Log.i(TAG, "createDownloader: ltp supported - " + ltpProtocolSupported);
        // Each call builds a new downloader and replaces the stored one; the listener is passed
        // through unchanged.
        mDownloader = ltpProtocolSupported ? new UdpDownloader(onPlaybackReadyListener) : new HlsDownloader(onPlaybackReadyListener);
        return mDownloader;
    }

    private static IDownloader createStubDownloader(Context context) {
        Log.i(TAG, "createStubDownloader");
        File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file source is a folder named ts inside the public Downloads directory.
        File fileSourceDir = new File(downloadsPath, "ts");

        mDownloader = new FileSourceDownloader(context, fileSourceDir.getAbsolutePath());
        return mDownloader;
    }
}
