/*
 * Grabs single video frames at microsecond offsets, saves each as a JPEG next to the video, asks
 * the media scanner to index it, and reports the outcome as a local broadcast. start builds the
 * one-thread executor, and requestExtraction queues an ExtractorCallable that carries the quality
 * current at request time. The callable runs extractFrame, which reads the frame through the
 * nested Extractor and writes it via AtomicFile. stop shuts the executor down with interrupts, and
 * extractFrame checks for an interrupt between stages. GifExtractor reuses Extractor for its
 * scaled frame grabs.
 */
package com.torterex.wsdk.domain.appRoll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.appRoll.contract.IFrameExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Runs frame grabs one at a time on a single named worker and publishes each result as a local
 * broadcast on the "com.torterex.wsdk.action.frameextractor.STATUS" action.
 */
public class FrameExtractor implements IFrameExtractor {
    public static final String TAG = FrameExtractor.class.getSimpleName();

    public static final String DEFAULT_FILE_EXT = ".JPG";
    public static final String DEFAULT_MIME_TYPE = "image/jpeg";

    private static final String NAME_FRAME_EXTRACTOR = "gp_frame_ext";

    /**
     * Null until start and again after stop; requestExtraction dereferences it, so start must come
     * first.
     */
    private ScheduledExecutorService mExecutor;

    /**
     * Passed as the Bitmap.compress quality, which accepts 0 to 100; read once per request, so
     * changing it does not affect requests already queued.
     */
    private int mJpegQuality = 100;

    private final Context mContext;

    public FrameExtractor(Context context) {
        mContext = context;
    }

    @Override
    public void start() {
        // Repeated start calls keep the existing worker rather than creating a second one.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread(r, NAME_FRAME_EXTRACTOR);
                }
            });
        }
    }

    @Override
    public void stop() {
        if (mExecutor != null) {
            // shutdownNow interrupts the running task, which the interrupt checks in extractFrame
            // turn into an InterruptedException, and it drops every queued request without
            // broadcasting.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    @Override
    public void cancelAll() {
    }

    public void setJpegQuality(final int quality) {
        mJpegQuality = quality;
    }

    @Override
    public void requestExtraction(final Uri videoUri, final long offsetUs) {
        Log.i(TAG, "requestExtraction, uri/offs/qual, " + videoUri + "," + offsetUs + "," + mJpegQuality);
        // Runs asynchronously; the result only reaches callers through the STATUS broadcast, not
        // through the returned Future.
        mExecutor.submit(new ExtractorCallable(videoUri, offsetUs, mJpegQuality));
    }

    @Override
    public void cancelExtraction(final Uri videoUri, final long offsetUs) {
    }

    /**
     * Runs on the worker thread and returns a file-scheme Uri whose path is the written image; any
     * exception leaves no partial image, because the AtomicFile write is rolled back.
     */
    protected Uri extractFrame(final Uri videoUri, final long offsetUs, final int quality,
                               final Bitmap.CompressFormat format)
            throws IllegalArgumentException, IOException, InterruptedException {
        Log.i(TAG, "extract, uri/offs/qual, " + videoUri + "," + offsetUs + "," + quality);

        final Uri imageUri;

        AtomicFile imageAtomicFile = null;
        FileOutputStream fos = null;
        boolean failureFlag = true;
        Extractor frameExtractor = null;

        try {
            frameExtractor = new Extractor(videoUri);

            if (videoUri == null) {
                throw new IllegalArgumentException("invalid videoUri");
            }
            final String videoPath = videoUri.getPath();
            if (videoPath == null || videoPath.isEmpty()) {
                throw new IllegalArgumentException("invalid videoUri");
            }
            final int dotIdx = videoPath.lastIndexOf(".");
            // Rejects a path with no dot (-1) or one whose only dot is the first character (0),
            // since the image name is built from the part before the last dot.
            if (dotIdx <= 0) {
                throw new IllegalArgumentException("invalid videoUri");
            }

            // The offset is turned into whole milliseconds for the name, e.g. "/sdcard/clip.MP4"
            // at 2500000 us gives "/sdcard/clip_2500.JPG"; the same video and offset therefore
            // always map to the same file.
            final String imagePath = videoPath.substring(0, dotIdx) + "_" + (offsetUs / 1000) + FrameExtractor.DEFAULT_FILE_EXT;

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            // Zero width and height make Extractor return the frame at its native size.
            final Bitmap bitmap = frameExtractor.extractFrame(offsetUs, 0, 0);
            if (bitmap == null) {
                throw new IOException("extractFrame returned null bitmap");
            }

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            final File imageFile = new File(imagePath);
            imageAtomicFile = new AtomicFile(imageFile);
            fos = imageAtomicFile.startWrite();

            Log.i(TAG, "compress to path, " + imagePath);
            bitmap.compress(format, quality, fos);

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            // Only finishWrite commits the new file; clearing imageAtomicFile afterwards keeps the
            // finally block from rolling back a completed write.
            imageAtomicFile.finishWrite(fos);
            failureFlag = false;
            imageAtomicFile = null;
            imageUri = new Uri.Builder().scheme("file").authority("com.torterex.smarty").path(imagePath).build();
        } finally {
            // Rolls back only when startWrite was reached but the commit was not.
            if (failureFlag && imageAtomicFile != null) {
                imageAtomicFile.failWrite(fos);
            }
            if (frameExtractor != null) {
                // Always frees the MediaMetadataRetriever, whether extraction succeeded or failed.
                frameExtractor.release();
            }
        }

        return imageUri;
    }

    /**
     * Fire-and-forget: the completion callback ignores the scanned Uri.
     */
    static void requestMediaScan(final Context context, final String path, final String mimeType) {
        final String[] paths = new String[] {path};
        final String[] mimeTypes = new String[] {mimeType};
        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * One queued request whose call builds the STATUS intent, runs the extraction and broadcasts
     * result 1 on success or 2 on failure.
     */
    private class ExtractorCallable implements Callable<Uri> {
        private final Uri mVideoUri;
        private final long mOffsetUs;
        private final int mQuality;

        private final Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
        private final java.util.EnumMap<Bitmap.CompressFormat,String> mMimeTypeMap =
                new EnumMap<Bitmap.CompressFormat,String>(Bitmap.CompressFormat.class);

        public ExtractorCallable(Uri videoUri,long offsetUs, int quality) {
            mVideoUri = videoUri;
            mOffsetUs = offsetUs;
            mQuality = quality;

            mMimeTypeMap.put(Bitmap.CompressFormat.JPEG, "image/jpeg");
            mMimeTypeMap.put(Bitmap.CompressFormat.PNG, "image/png");
            mMimeTypeMap.put(Bitmap.CompressFormat.WEBP, "image/webp");
        }

        @Override
        public Uri call() throws Exception {
            final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(mContext);
            Intent response = new Intent("com.torterex.wsdk.action.frameextractor.STATUS");
            // Set before the try, so the failure broadcast also identifies the video and offset.
            response.putExtra("source_uri", mVideoUri);
            response.putExtra("offset_us", mOffsetUs);

            try {
                final Uri imageUri;
                imageUri = extractFrame(mVideoUri, mOffsetUs, mQuality, mFormat);
                final String mimeType = mMimeTypeMap.get(mFormat);
                requestMediaScan(mContext, imageUri.getPath(), mimeType);

                response.putExtra("source_uri", mVideoUri);
                response.putExtra("offset_us", mOffsetUs);
                response.putExtra("image_uri", imageUri);
                response.putExtra("mime_type", mimeType);
                response.putExtra("result", 1);
                Log.i(TAG, "sendBroadcast RESULT_SUCCESS");
                localBroadcastMgr.sendBroadcast(response);
                return imageUri;
            } catch (Exception e) {
                Log.w(TAG, "extractFrame", e);
                response.putExtra("source_uri", mVideoUri);
                response.putExtra("offset_us", mOffsetUs);
                response.putExtra("result", 2);
                Log.i(TAG, "sendBroadcast RESULT_FAIL");
                localBroadcastMgr.sendBroadcast(response);
                // Rethrown after broadcasting, so the task's Future completes with the original
                // exception.
                throw e;
            }
        }
    }

    /**
     * Thin wrapper over MediaMetadataRetriever for one Uri; release must be called when done.
     */
    static class Extractor {
        private final MediaMetadataRetriever mMetadata;
        private final Uri mUri;

        public Extractor(Uri uri) {
            mMetadata = new MediaMetadataRetriever();
            mUri = uri;
        }

        public void prepare() {
            mMetadata.setDataSource(mUri.toString(), new HashMap<String, String>());
        }

        void release() throws IOException {
            mMetadata.release();
        }

        public Bitmap extractFrame(long timeOffsetUs, int outputWidth, int outputHeight)
                throws IllegalArgumentException {

            // The data source is set on every call; http(s) Uris go through the overload that
            // takes a header map, and all others use the plain string form.
            final String scheme = mUri.getScheme();
            if (scheme != null && scheme.startsWith("http")) {
                mMetadata.setDataSource(mUri.toString(), new HashMap<String, String>());
            } else {
                mMetadata.setDataSource(mUri.toString());
            }

            Log.i(TAG, "extractFrame meta/timeOffset, " + mMetadata.toString() + "," + Long.toString(timeOffsetUs));

            Bitmap originalBitmap = null;
            Bitmap outputBitmap = null;

            // OPTION_CLOSEST asks for the frame nearest the offset rather than the nearest sync
            // frame; the result may be null.
            originalBitmap = mMetadata.getFrameAtTime(timeOffsetUs, MediaMetadataRetriever.OPTION_CLOSEST);

            // Scales only when both target sizes are positive, then recycles the full-size frame
            // because only the scaled copy is returned.
            if ((originalBitmap != null) && (outputWidth > 0) && (outputHeight > 0)) {
                Log.i(TAG, "scaling ");
                outputBitmap = Bitmap.createScaledBitmap(originalBitmap, outputWidth, outputHeight, true);
                originalBitmap.recycle();
            } else {
                outputBitmap = originalBitmap;
            }

            return outputBitmap;
        }
    }
}
