/*
 * Builds animated GIFs in memory, either from evenly spaced frames of one video or from a list of
 * image Uris. Each request encodes on AsyncTask's serial executor, so requests run one after
 * another, and the finished byte stream goes to the listener in onPostExecute. Per-frame progress
 * is reported from the worker thread as each frame is added. Invalid input or a read error still
 * delivers a stream, which may be empty or partial. Video frames come from
 * FrameExtractor.Extractor scaled to 960x540, and image frames are decoded with a sample size
 * chosen against 480x270.
 */
package com.torterex.wsdk.domain.appRoll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifExtractor {
    public static final String TAG = GifExtractor.class.getSimpleName();

    protected static final int DEFAULT_OUTPUT_WIDTH = 960;
    protected static final int DEFAULT_OUTPUT_HEIGHT = 540;

    protected final Context mContext;

    private static final EventListener EMPTY_EVENT_LISTENER = new EventListener() {
        @Override
        public void onDataSourceSet() {
        }

        @Override
        public void onOutputReady(final ByteArrayOutputStream bos) {
        }

        @Override
        public void onFrameExtractionStart(int index, int total) {
        }

        @Override
        public void onFrameExtractionComplete(int index, int total) {
        }
    };

    /**
     * Never null: setEventListener swaps in a no-op listener when given null.
     */
    protected EventListener mEventListener = EMPTY_EVENT_LISTENER;

    /**
     * Volatile because it is read on the calling thread in extractGif.
     */
    protected volatile boolean mDataSourceSet;
    private final Uri mUri;
    /**
     * Shared by both build paths; safe only because they run on the serial executor.
     */
    private AnimatedGifEncoder mEncoder;

    public GifExtractor(final Context context, final Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * Offsets are in microseconds, as passed to the frame grabber; the total GIF duration is in
     * milliseconds. Throws at once unless mDataSourceSet is true.
     */
    public void extractGif(final long startOffset, final long endOffset, final int frameCount, final long outputDurationMillis)
            throws IllegalStateException {
        if (mDataSourceSet) {
            new AsyncTask<Void, Void, ByteArrayOutputStream>() {
                @Override
                protected ByteArrayOutputStream doInBackground(Void... params) {
                    return internalExtract(startOffset, endOffset, frameCount, outputDurationMillis);
                }

                @Override
                protected void onPostExecute(final ByteArrayOutputStream bos) {
                    mEventListener.onOutputReady(bos);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            throw new IllegalStateException("data source not set");
        }
    }

    public void createGifFromImages(final Uri[] uris, final long outputDurationMillis)
            throws IllegalStateException {
        new AsyncTask<Void, Void, ByteArrayOutputStream>() {
            @Override
            protected ByteArrayOutputStream doInBackground(Void... params) {
                return internalCreateGif(uris, outputDurationMillis);
            }

            @Override
            protected void onPostExecute(final ByteArrayOutputStream bos) {
                mEventListener.onOutputReady(bos);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void setEventListener(final EventListener listener) {
        mEventListener = listener == null ? EMPTY_EVENT_LISTENER : listener;
    }

    private ByteArrayOutputStream internalExtract(long startOffset, long endOffset, int frameCount, long outputDuration) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Invalid arguments are only logged; the empty stream is still returned and delivered.
        if (startOffset > endOffset) {
            Log.e(TAG, "invalid start/end, " + startOffset + "," + endOffset);
        } else if (frameCount < 1) {
            Log.e(TAG, "invalid frameCount, " + frameCount);
        } else {
            final long inputDuration = endOffset - startOffset;
            // Spaces frames so the first lands on startOffset and the last on endOffset. For
            // example, 0 to 3000000 us with 4 frames gives a step of 1000000 and offsets 0,
            // 1000000, 2000000 and 3000000. With one frame the step exceeds the range, so the loop
            // runs once. The floor of 1 keeps the offset moving when the range is smaller than
            // frameCount - 1; in that case fewer frames come out.
            final long inputIncrement = Math.max(1, frameCount > 1 ? inputDuration / (frameCount - 1) : inputDuration + 1);
            // Scales the total output time by the share of the range that one step covers. For
            // example, a 1500 ms output over 3000000 us with a step of 1000000 gives 500 ms per
            // frame.
            final long outputDelay = frameCount > 1 && inputDuration > 0 ? inputIncrement * outputDuration / inputDuration : outputDuration;

            mEncoder = new AnimatedGifEncoder();
            mEncoder.setRepeat(0);
            mEncoder.setDelay((int) outputDelay);

            final FrameExtractor.Extractor frameExtractor = new FrameExtractor.Extractor(mUri);

            Bitmap frame = null;
            long offset = startOffset;
            int frameIndex = 0;
            try {
                mEncoder.start(bos);

                // A null frame is skipped but the index still advances, so the listener can see
                // gaps in the indices.
                while (offset <= endOffset) {
                    frame = frameExtractor.extractFrame(offset, DEFAULT_OUTPUT_WIDTH, DEFAULT_OUTPUT_HEIGHT);
                    if (frame != null) {
                        mEncoder.addFrame(frame);
                        frame.recycle();
                        frame = null;

                        mEventListener.onFrameExtractionComplete(frameIndex, frameCount);
                    } else {
                        Log.w(TAG, "null frame");
                    }
                    offset += inputIncrement;
                    frameIndex++;
                }

                mEncoder.finish();
                mEncoder = null;
            } finally {
                if (frame != null) {
                    frame.recycle();
                }
                try {
                    // A failed release is ignored so that the encoded stream is still returned.
                    frameExtractor.release();
                } catch (IOException e) {
                }
            }
        }
        return bos;
    }

    private ByteArrayOutputStream internalCreateGif(final Uri[] uris, final long outputDuration) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        if (uris.length == 0) {
            Log.e(TAG, "empty uris");
        } else {
            mEncoder = new AnimatedGifEncoder();
            mEncoder.setRepeat(0);
            if (uris.length > 1) {
                // Divides by the number of gaps between frames, e.g. 3 images over 1000 ms gives
                // 500 ms each; with a single image no delay is set.
                long outputDelay = outputDuration / (uris.length - 1);
                mEncoder.setDelay((int)outputDelay);
            }

            InputStream is = null;
            Bitmap frame = null;

            int frameIndex = 0;
            int totalFrames = uris.length;
            try {
                mEncoder.start(bos);

                for (final Uri uri : uris) {
                    // first pass reads only the bounds to choose a sample size
                    is = mContext.getContentResolver().openInputStream(uri);
                    // The bounds decode consumes the stream, so the Uri is reopened for the real
                    // decode with the computed sample size.
                    final BitmapFactory.Options options = GPStreamUtil.decodeBitmapSize(is);
                    final int inSampleSize = GPStreamUtil.calculateInSampleSize(options, DEFAULT_OUTPUT_WIDTH / 2, DEFAULT_OUTPUT_HEIGHT / 2);

                    is.close();
                    is = mContext.getContentResolver().openInputStream(uri);
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;

                    frame = BitmapFactory.decodeStream(is, null, options);

                    is.close();
                    is = null;

                    if (frame != null) {
                        mEncoder.addFrame(frame);
                        frame = null;

                        mEventListener.onFrameExtractionComplete(frameIndex, totalFrames);
                    } else {
                        Log.w(TAG, "null frame");
                    }
                    ++frameIndex;
                }

                mEncoder.finish();
                mEncoder = null;
            } catch (final FileNotFoundException e) {
                // Open or read failures stop the loop and return whatever was encoded so far.
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException e) {
                    }
                }

                if (frame != null) {
                    frame.recycle();
                }

                // Cleared on every exit path, including failures that skip the line after finish.
                mEncoder = null;
            }
        }

        return bos;
    }

    /**
     * Progress callbacks arrive on the worker thread; onOutputReady arrives on the main thread.
     */
    public interface EventListener {
        void onFrameExtractionStart(int index, int total);
        void onFrameExtractionComplete(int index, int total);
        void onDataSourceSet();
        void onOutputReady(ByteArrayOutputStream bos);
    }
}
