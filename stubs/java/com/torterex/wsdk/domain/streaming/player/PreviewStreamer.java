// Part of the action-camera SDK stand-in's preview chain (see StreamerFactory): while a client has
// it resumed, one thread runs the downloader into the segments of the source pool and another reads
// each downloaded segment (TsReader) into the sample extractor, whose frames the ExoPlayer controller
// plays on the preview's surface once that surface exists.
package com.torterex.wsdk.domain.streaming.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.streaming.ByteBufferPool;
import com.torterex.wsdk.domain.streaming.contract.ICanvasHolder;
import com.torterex.wsdk.domain.streaming.contract.IDownloader;
import com.torterex.wsdk.domain.streaming.contract.IHasVideoSink;
import com.torterex.wsdk.domain.streaming.contract.IStreamer;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;
import com.torterex.wsdk.domain.streaming.contract.IVideoMetadataObserver;
import com.torterex.wsdk.domain.streaming.downloader.DownloaderFactory;
import com.torterex.wsdk.domain.streaming.downloader.Segment;
import com.torterex.wsdk.domain.streaming.player.exoplayer.ExoPlayerController;
import com.torterex.wsdk.domain.streaming.player.exoplayer.IVideoRendererFactory;
import com.torterex.wsdk.domain.streaming.player.exoplayer.SampleExtractor;
import com.torterex.wsdk.domain.streaming.view.CanvasHolderFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class PreviewStreamer implements IStreamer, IHasVideoSink, IVideoMetadataObserver {

	static final String TAG = PreviewStreamer.class.getSimpleName();
	private static final int SOURCE_SEGMENTS = 4;
	private static final int SOURCE_SEGMENT_SIZE = 1 << 20;
	private static final int SAMPLES = 30;
	private static final int SAMPLE_SIZE = 84992;

	private final ByteBufferPool mSource = new ByteBufferPool(SOURCE_SEGMENTS, SOURCE_SEGMENT_SIZE);
	private final SampleExtractor mExtractor = new SampleExtractor(SAMPLES, mSource, new ByteBufferPool(SAMPLES, SAMPLE_SIZE));
	private final IDownloader mDownloader;
	private final ExoPlayerController mPlayer;
	private final Set<String> mClients = new HashSet<String>();
	private Thread mDownloadThread, mReadThread;
	private int mAspectRatioStrategy;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceHolder.Callback mSurfaceCallback;

	PreviewStreamer(boolean ltpSupported, IVideoRendererFactory rendererFactory,
			ISupportsPlaybackReady.OnPlaybackReadyListener listener) {
		mDownloader = DownloaderFactory.createDownloader(ltpSupported, listener);
		mPlayer = new ExoPlayerController(mExtractor, this, rendererFactory, new Handler(Looper.getMainLooper()));
		mPlayer.prepare();
	}

	@Override
	public synchronized void resume(String clientId) {
		mClients.add(clientId);
		if (mDownloadThread == null) {
			mDownloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}, "gp_preview_download");
			mReadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readSegments();
				}
			}, "gp_preview_read");
			mDownloadThread.start();
			mReadThread.start();
		}
		mPlayer.resume();
	}

	@Override
	public synchronized void pause(String clientId) {
		mClients.remove(clientId);
		if (mClients.isEmpty()) {
			stopThreads();
			mPlayer.pause();
		}
	}

	@Override
	public void setAspectRatioStrategy(int strategy) {
		mAspectRatioStrategy = strategy;
	}

	/** The surface of the preview's canvas holder, followed as it is created and destroyed. */
	@Override
	public void setSurface(View view, final ICanvasHolder canvasHolder) {
		if (canvasHolder instanceof CanvasHolderFactory.SurfaceCanvasHolder) {
			mSurfaceHolder = ((CanvasHolderFactory.SurfaceCanvasHolder) canvasHolder).getSurfaceHolder();
			mSurfaceHolder.addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					mPlayer.surfaceReady(canvasHolder);
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					mPlayer.surfaceDestroyed();
				}
			});
		}
		mPlayer.surfaceReady(canvasHolder);
	}

	/** The decoder's picture is the video's size; the view scales it. */
	@Override
	public void onVideoResolution(int width, int height) {
		Log.i(TAG, "video " + width + "x" + height + ", aspect ratio strategy " + mAspectRatioStrategy);
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setFixedSize(width, height);
		}
	}

	/** Stops the threads and the player for good. */
	synchronized void release() {
		mClients.clear();
		stopThreads();
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(mSurfaceCallback);
		}
		mPlayer.release();
	}

	private void stopThreads() {
		for (Thread thread : new Thread[] {mDownloadThread, mReadThread}) {
			if (thread != null) {
				thread.interrupt();
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		mDownloadThread = null;
		mReadThread = null;
	}

	private void download() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Segment segment = mSource.takeEmpty();
				try {
					mDownloader.fill(segment);
				} catch (IOException e) {
					Log.w(TAG, "download: " + e);
				} finally {
					if (segment.buffer().position() > 0) {
						mSource.putFilled(segment);
					} else {
						mSource.putEmpty(segment);
					}
				}
			}
		} catch (InterruptedException e) {
			// paused
		}
	}

	private void readSegments() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				TsReader.read(mSource.takeFilled(), mExtractor);
			}
		} catch (InterruptedException e) {
			// paused
		}
	}
}
