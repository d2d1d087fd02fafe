/*
 * Pulls a live HLS stream over HTTP by polling its playlist and downloading the numbered .ts
 * segments it names into caller-supplied Segment buffers. Each fill call runs one step of a
 * two-state machine: FetchPlaylist pauses, reads the playlist, compares its newest segment number
 * with the last one downloaded and queues numbers, then FetchTsSegment drains that queue and hands
 * control back. Both states share the queue, the last downloaded number, the read buffer and the
 * HTTP client, and each successful segment download notifies the playback-ready listener.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.streaming.StreamingConstants;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HlsDownloader extends BaseDownloader {

    public static final String TAG = HlsDownloader.class.getSimpleName();

    private static final String PLAYLIST_M3U8 = "playlist.m3u8";
    private static final String FRONT_SLASH = "/";
    private static final String SLASH_D = "\\D";
    private static final String EMPTY = "";
    private static final String DOT_TS = ".ts";
    private static final String PLAYLIST = "playlist";
    private static final String NEW_LINE = "\n";
    private static final String HTTP = "http";

    private static final String prefix = "amba_hls-";
    /**
     * Segment and playlist URLs point at the /live/ path on HLS_PORT of a host read from a system
     * property, with a fixed default when it is unset.
     */
    private static final String ts_download_url = "http://" + System.getProperty("v1.actioncam.host", "10.5.5.9") + ":" + HLS_PORT + "/live/";
    private static final String m3u8_url = ts_download_url + "amba.m3u8";
    /**
     * How far the playlist may run ahead before the missed segments are skipped in favor of the
     * newest.
     */
    private static final int FALL_BEHIND_ALLOWED_DELTA = 3;
    private static final int SLEEP_8_FRAMES = 50;

    protected DownloadState mDownloadState;
    private final DownloadState mFetchPlaylist = new FetchPlaylist();
    private final DownloadState mFetchSegment = new FetchTsSegment();

    /**
     * Segment numbers queued by FetchPlaylist and consumed in order by FetchTsSegment.
     */
    private Queue<Long> mSegmentsToDownload = new LinkedList<>();
    /**
     * -1 means nothing has been downloaded yet; only a normal return from fillSegment updates it.
     */
    private long mLastSegmentDownloaded = -1;
    /**
     * Reused for every chunk read from a segment response, so at most 4096 bytes are copied per
     * put.
     */
    private byte[] mReadBuffer = new byte[4096];
    private DefaultHttpClient mHttpClient;

    /**
     * A state does one step of work per fill call and moves the machine on by assigning
     * mDownloadState.
     */
    public interface DownloadState {
        void execute(Segment segment)  throws InterruptedException;
    }

    private class FetchPlaylist implements DownloadState {

        @Override
        public void execute(Segment segment)  throws InterruptedException {
            try {
                sleepUntilSegmentAvailable();
                Long lastSegmentNumber = getSegmentNumberFromPlaylist();
                // On the first successful poll only the newest listed segment is queued, so
                // download starts there.
                if (mLastSegmentDownloaded == -1) {
                    //Case download state is starting:
                    mSegmentsToDownload.add(lastSegmentNumber);
                    mDownloadState = mFetchSegment;
                } else {
                    // Stay in playlist fetching until the playlist shows a different segment
                    if (lastSegmentNumber != mLastSegmentDownloaded) {
                        // Example with 10 already downloaded: a playlist showing 12 queues 11 and
                        // 12, one showing 15 (ahead by 5, over the limit of 3) queues only 15, and
                        // one showing 8 queues 8.
                        if (lastSegmentNumber > mLastSegmentDownloaded) {
                            //Case detected lag: leap frog to the latest segment when too far behind
                            if (lastSegmentNumber - mLastSegmentDownloaded > FALL_BEHIND_ALLOWED_DELTA) {
                                mSegmentsToDownload.add(lastSegmentNumber);
                            } else {
                                //Add all missed segments.
                                for (long num = mLastSegmentDownloaded+1; num <= lastSegmentNumber; num++) {
                                    mSegmentsToDownload.add(num);
                                }
                            }
                        } else {
                            // Handle the case the lastSegmentNumber is not higher than mLastSegmentDownloaded.
                            mSegmentsToDownload.add(lastSegmentNumber);
                        }
                        mDownloadState = mFetchSegment;
                    }
                }
            } catch(NumberFormatException nfe) {
                // Playlist read failures arrive here too, wrapped by getSegmentNumberFromPlaylist,
                // so the state stays FetchPlaylist and the next fill retries.
                Log.e(TAG, "segment number", nfe);
            }
        }
    }

    private class FetchTsSegment implements DownloadState {
        @Override
        public void execute(Segment segment) throws InterruptedException {
            // All queued numbers are fetched into the one Segment given to this call.
            while (mSegmentsToDownload.size() > 0) {
                long currentSegmentNumber = mSegmentsToDownload.poll();

                String finalUrl = createUrlByNumber(currentSegmentNumber);
                try {
                    fillSegment(finalUrl.trim(), false, segment);
                    notifyPlaybackReady();
                    // Recorded only after a normal return; the caught failures below drop that
                    // number from the queue without updating this, so the next playlist comparison
                    // uses the last success.
                    mLastSegmentDownloaded = currentSegmentNumber;
                } catch (ConnectException ce) {
                    Log.e(TAG, "FetchTsSegment, " + finalUrl.trim(), ce);
                } catch (FileNotFoundException ffe) {
                    Log.e(TAG, "FetchTsSegment, " + finalUrl.trim(), ffe);
                } catch (SocketTimeoutException ste) {
                    Log.w(TAG, "FetchTsSegment SocketTimeoutException, " + finalUrl.trim());
                    Log.w(TAG, "segment dl id/pos/leftover, " + segment.id() + "," + segment.buffer().position() + "," + segment.buffer().position() % StreamingConstants.MPEG2_TS_PACKET_SIZE);
                } catch (IOException ioe) {
                    Log.e(TAG, "FetchTsSegment, " + finalUrl.trim(), ioe);
                }
            }
            // Back to polling once the queue is empty, whether or not the downloads succeeded.
            mDownloadState = mFetchPlaylist;
        }
    }

    public HlsDownloader(ISupportsPlaybackReady.OnPlaybackReadyListener onPlaybackReadyListener) {
        super(onPlaybackReadyListener);
        mHttpClient = GoProHttpClient.newInstance(HLS_PORT);
        mDownloadState = mFetchPlaylist;
    }

    @Override
    public void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException {
        // A playlist step writes nothing into the segment, so callers must keep calling fill to
        // get data.
        mDownloadState.execute(segment);
    }

    private void sleepUntilSegmentAvailable() throws InterruptedException {
        long sleepTime = SLEEP_8_FRAMES;
        Thread.sleep(sleepTime);
    }

    /**
     * Any failure reading the playlist is rethrown as NumberFormatException naming the URL and
     * cause, so FetchPlaylist needs only one catch.
     */
    private long getSegmentNumberFromPlaylist() throws NumberFormatException {
        String strM3u8;
        try {
            strM3u8 = readM3U8();
        } catch (ConnectException ce) {
            throw new NumberFormatException(m3u8_url + ": ConnectException");
        } catch (SocketTimeoutException ste) {
            throw new NumberFormatException(m3u8_url + ": SocketTimeoutException");
        } catch (Exception e) {
            throw new NumberFormatException(m3u8_url + ": Exception " + e.toString());
        }

        String lastUrl = getLastUrl(strM3u8);
        return getTSNumber(lastUrl);
    }

    private String readM3U8() throws Exception {
        HttpGet m3u8Request = new HttpGet(m3u8_url);
        HttpResponse response = mHttpClient.execute(m3u8Request);

        int statusCode = response.getStatusLine().getStatusCode();
        // Only 2xx passes: 200 / 100 is 2, while 404 / 100 is 4, which aborts the request before
        // throwing.
        if (statusCode / 100 != 2) {
            m3u8Request.abort();
            throw new IOException("readM3U8 HTTP error " + statusCode);
        }

        BufferedReader br = new BufferedReader(
                new InputStreamReader(
                        response.getEntity().getContent()),
                32768);

        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while((line = br.readLine()) != null) {
                sb.append(line).append(NEW_LINE);
            }
        } finally {
            br.close();
        }
        return sb.toString();

    }

    private void fillSegment(String link, boolean segmentDiscontinuity, Segment segment)
            throws IOException, InterruptedException {
        int bytesLastRead = 0; // to determine buffer overrrun
        try {
            HttpGet request = new HttpGet(link);
            HttpResponse response = mHttpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only statuses of 400 and up are rejected here; anything lower is read as segment
            // data.
            if (statusCode >= 400) {
                request.abort();
                throw new IOException("transferSegment HTTP error " + statusCode);
            }

            if (!Thread.currentThread().isInterrupted()) {
                InputStream is = new BufferedInputStream(response.getEntity().getContent());
                // Read until the segment is full, finished downloading, or 'stopped'
                try {
                    // Reading stops at end of stream, when the segment is full, or on
                    // interruption.
                    while ((bytesLastRead = is.read(mReadBuffer)) != -1 && !segment.isFull() && !Thread.currentThread().isInterrupted()) {
                        segment.buffer().put(mReadBuffer, 0, bytesLastRead);
                    }
                } finally {
                    // A stream read to its end is closed normally; any early stop aborts the
                    // request so the unread remainder is dropped.
                    if (bytesLastRead == -1) {
                        is.close();
                    } else {
                        request.abort();
                    }
                }
            } else {
                request.abort();
            } // end of if !interrupted
        } // end of try
        catch (BufferOverflowException be) {

            // ByteBuffer.put rejects a chunk larger than the space left without writing it; the
            // overflow is only logged, so the caller still treats the segment as downloaded.
            Log.w(TAG, "fillSegment BufferOverflowException, segid/pos/size/bytesLastRead" + segment.id() + ","
            + segment.buffer().position() + ","
                    + segment.buffer().capacity() + ","
                    + bytesLastRead);
        }
    }

    /***
     * Get the segment number from the URL of the transport stream,
     * e.g. .../live/amba_hls-4.ts gives 4.
     *
     * @param tsUrl URL of the transport stream segment
     * @return long object indicating the segment number
     */
    long getTSNumber(String tsUrl) throws NumberFormatException {
        // Null or empty input, which getLastUrl returns when no .ts line is listed, is rejected
        // here. Otherwise the text from after the last slash to the end of the first .ts has the
        // extension and every non-digit removed, so all digits in the file name are joined; the
        // fixed prefix carries none.
        if (TextUtils.isEmpty(tsUrl)) {
            throw new NumberFormatException("URL is empty");
        }

        // Throws NumberFormatException when no segment number can be parsed
        return  Long.parseLong (
                tsUrl.substring(tsUrl.lastIndexOf(FRONT_SLASH) + 1, tsUrl.indexOf(DOT_TS) + 3)
                        .replaceAll(DOT_TS, "")
                        .replaceAll(SLASH_D, ""));
    }


    /**
     * For 4 this gives the /live/ base URL followed by amba_hls-4.ts, the form getTSNumber parses
     * back.
     */
    String createUrlByNumber(long number) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(ts_download_url).append(prefix).append(number).append(DOT_TS);
        return strBuilder.toString();
    }

    /**
     * Returns the last line containing .ts, made absolute with the /live/ base unless it starts
     * with http, or an empty string when none is found; interruption ends the scan early with the
     * latest match so far.
     */
    String getLastUrl(String strM3u8) {
        String url = EMPTY;
        Scanner scanner = null;
        try {
            scanner = new Scanner(strM3u8);
            while (scanner.hasNextLine() && !Thread.currentThread().isInterrupted()) {
                String tmp = scanner.nextLine();
                // Lines starting with playlist are never taken as segment URLs.
                if (tmp.startsWith(PLAYLIST)) {
                    tmp.replace(PLAYLIST_M3U8, EMPTY);
                } else if (tmp.contains(DOT_TS)) {
                    if (!tmp.startsWith(HTTP)) {
                        url = ts_download_url + tmp;
                    } else {
                        url = tmp;
                    }
                }
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return url;
    }
}
