/*
 * Drives an ExoPlayer instance for one sample source. The constructors fix how many renderers
 * exist: one video and/or one audio, depending on which factory interfaces the renderer factory
 * implements. prepare() creates the player and builds the renderers, but the player itself is
 * prepared only once every renderer exists and the canvas holder supplies a valid surface. Because
 * that surface may arrive before or after prepare(), both prepare() and surfaceReady() lead into
 * maybePreparePlayer, which prepares at most once per renderer build. Player state callbacks go to
 * a replaceable client listener, video size changes go to the metadata observer, and errors are
 * logged. prepare() must run before resume, pause, seekTo or the position and duration getters,
 * which use the player directly.
 */
package com.torterex.wsdk.domain.streaming.player.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.streaming.contract.ICanvasHolder;
import com.torterex.wsdk.domain.streaming.contract.IVideoMetadataObserver;

/**
 * Adapts external player to ExoPlayer's player. This class is also responsible for
 * building TrackRenderer for the ExoPlayer client.
 * 
 */
public class ExoPlayerController implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {

	/**
	 * Renderer build progress: pushSurface and pushTrackSelection do nothing until BUILT, and
	 * preparePlayer stops the player first when it rebuilds from BUILT.
	 */
	private static final int RENDERER_BUILDING_STATE_IDLE = 1;
	private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
	private static final int RENDERER_BUILDING_STATE_BUILT = 3;

	public static final String TAG = ExoPlayerController.class.getSimpleName();

	private ICanvasHolder mCanvasHolder;
	private ExoPlayer mExoPlayer;
	/**
	 * Set once ExoPlayer.prepare has been called for the current renderer build, so later surface
	 * arrivals only re-push the surface; each rebuild resets it.
	 */
	private boolean mPlayerPrepared;
	private int rendererBuildingState;

	/**
	 * Client listener that receives relayed player events; it starts as a no-op so relaying needs
	 * no null check, and setOnPlayerEventListener ignores null.
	 */
	private ExoPlayer.Listener mExoPlayerListener = new ExoPlayer.Listener() {

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int state) {
		};

		@Override
		public void onPlayWhenReadyCommitted() {
		};

		@Override
		public void onPlayerError(ExoPlaybackException error) {
		};
	};

	private final Handler mEventHandler;
	private final IVideoMetadataObserver mVideoMetadataObserver;
	private final IRendererFactory mRendererFactory;
	private final SampleSource mSampleExtractor;
	/**
	 * Slots are filled video first, then audio; the length is fixed at construction and is also
	 * the renderer count given to ExoPlayer.
	 */
	private final TrackRenderer[] mRenderers;

	public ExoPlayerController(SampleSource sampleSource, IVideoMetadataObserver videoMetadataObserver,
			IRendererFactory rendererFactory, Handler eventHandler) {
		mEventHandler = eventHandler;
		mVideoMetadataObserver = videoMetadataObserver;
		mRendererFactory = rendererFactory;
		mSampleExtractor = sampleSource;

		// One slot per media type the factory can build: a factory implementing both interfaces
		// gives 2, one interface gives 1, and neither gives 0.
		int count = 0;
		if (mRendererFactory instanceof IVideoRendererFactory) {
			++count;
		}
		if (mRendererFactory instanceof IAudioRendererFactory) {
			++count;
		}
		mRenderers = new TrackRenderer[count];
		rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
	}

	public ExoPlayerController(SampleExtractor sampleExtractor, IVideoMetadataObserver videoMetadataObserver,
			IRendererFactory rendererFactory, Handler eventHandler) {
		mEventHandler = eventHandler;
		mVideoMetadataObserver = videoMetadataObserver;
		mRendererFactory = rendererFactory;

		int count = 0;
		if (mRendererFactory instanceof IVideoRendererFactory) {
			++count;
		}
		if (mRendererFactory instanceof IAudioRendererFactory) {
			++count;
		}

		// The extractor is wrapped so that the source serves as many tracks as there are
		// renderers.
		mSampleExtractor = new SampleExtractorSampleSource(sampleExtractor, count);
		mRenderers = new TrackRenderer[count];
		rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
	}

	public void prepare() {
		// A new player is created on each call, and preparePlayer then builds the renderers for
		// it.
		mExoPlayer = ExoPlayer.Factory.newInstance(mRenderers.length, 0, 0);
		mExoPlayer.addListener(this);
		preparePlayer();
	}

	public void resume() {
		Log.i(TAG, "resume");
		mExoPlayer.setPlayWhenReady(true);
	}

	public void pause() {
		Log.i(TAG, "pause");
		mExoPlayer.setPlayWhenReady(false);
	}

	public void release() {
		Log.i(TAG, "release");
		if (mExoPlayer != null) {
			mExoPlayer.release();
			mExoPlayer = null;
		}

		// Clearing the slots means maybePreparePlayer will not prepare again until preparePlayer
		// rebuilds them.
		for (int i = 0; i < mRenderers.length; ++i) {
			mRenderers[i] = null;
		}
	}
	
	public void seekTo(long positionMs) {
		mExoPlayer.seekTo(positionMs);
	}

	public Handler getEventHandler() {
		return mEventHandler;
	}

	@SuppressWarnings("deprecation")
	private Surface getSurface() {
		if (mCanvasHolder != null) {
			return mCanvasHolder.getSurface();
		}
		return null;
	}

	/**
	 * Drops the holder, then sends a null surface with a blocking message, so the video renderer
	 * has let go of the old surface before surfaceDestroyed returns.
	 */
	private void blockingClearSurface() {
		mCanvasHolder = null;
		pushSurface(true);
	}

	private void preparePlayer() {
		if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
			// we've prepared player before - stop it before rebuilding the renderers
			mExoPlayer.stop();
		}

		mPlayerPrepared = false;
		rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
		int i = 0;

		// This order matches the count in the constructors, so each renderer's index is also its
		// position in the array passed to prepare and to setRendererEnabled.
		if (mRendererFactory instanceof IVideoRendererFactory) {
			mRenderers[i++] = ((IVideoRendererFactory) mRendererFactory).createVideoRenderer(mSampleExtractor, this);
		}
		if (mRendererFactory instanceof IAudioRendererFactory) {
			mRenderers[i++] = ((IAudioRendererFactory) mRendererFactory).createAudioRenderer(mSampleExtractor, this);
		}

		rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;

		maybePreparePlayer();
	}

	private void pushSurface(boolean blockForSurfacePush) {
		if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) {
			return;
		}

		if (mExoPlayer == null) {
			Log.w(TAG, "pushSurface: null player");
			return;
		}

		Surface surface = getSurface();
		TrackRenderer trackRenderer = getVideoRenderer();
		if (trackRenderer != null) {
			if (blockForSurfacePush) {
				// The blocking send waits for the playback thread to apply the surface; the plain
				// send only queues it.
				mExoPlayer.blockingSendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
			} else {
				mExoPlayer.sendMessage(trackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
			}
		}
	}

	
	private void pushTrackSelection(int index, boolean enabled) {
		Log.i(TAG, "pushTrackSelection type/state/allow, " + index + "," + rendererBuildingState + "," + enabled);

		if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) {
			return;
		}

		if (mExoPlayer == null) {
			Log.w(TAG, "pushTrackSelection: null player");
			return;
		}

		mExoPlayer.setRendererEnabled(index, enabled);
	}

	private void maybePreparePlayer() {
		Log.i(TAG, "maybePreparePlayer");
		Surface surface = null;
		if (mCanvasHolder != null) {
			surface = mCanvasHolder.getSurface();
		}

		Log.i(TAG, "surface, " + ((surface != null) ? surface.toString() : "null"));

		// Any empty slot means the build is incomplete; returning here keeps ExoPlayer.prepare
		// from receiving null renderers.
		for (int i = 0; i < mRenderers.length; ++i) {
			if (mRenderers[i] == null) {
				Log.i(TAG, "maybePreparePlayer: supported renderer not yet constructed");
				return;
			}
		}
		if ((surface != null) && surface.isValid()) {
			// push surface to video renderer
			pushSurface(false);

			// Runs once per build: each renderer is enabled by its index, then the whole array is
			// handed to the player.
			if (!mPlayerPrepared) {

				for (int i = 0; i < mRenderers.length; ++i) {
					this.pushTrackSelection(i, true);
				}

				Log.i(TAG, "ExoPlayer.prepare");
				mExoPlayer.prepare(mRenderers);
				mPlayerPrepared = true;
			}
		} else {
			Log.i(TAG, "maybePreparePlayer: not ready yet");
		}
	}

	private void onError(Exception e) {
		Log.e(TAG, "Playback failed", e);
	}

	/**
	 * Returns the first slot holding a MediaCodecVideoTrackRenderer, or null, in which case
	 * pushSurface sends nothing.
	 */
	private TrackRenderer getVideoRenderer() {
		for (TrackRenderer trackRenderer : mRenderers) {
			if (trackRenderer instanceof MediaCodecVideoTrackRenderer) {
				return trackRenderer;
			}
		}
		return null;
	}

	private TrackRenderer getAudioRenderer() {
		for (TrackRenderer trackRenderer : mRenderers) {
			if (trackRenderer instanceof MediaCodecAudioTrackRenderer) {
				return trackRenderer;
			}
		}
		return null;
	}

	public void setOnPlayerEventListener(ExoPlayer.Listener listener) {
		if (listener != null) {
			mExoPlayerListener = listener;
		}
	}

	/**
	 * Callback for {@link ExoPlayer.Listener} events relayed out to clients.
	 */
	// callback event from player - forward to observer
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state) {
		// The event is relayed first, so the client sees every state, including STATE_ENDED,
		// before the log line.
		mExoPlayerListener.onPlayerStateChanged(playWhenReady, state);

		if (state == ExoPlayer.STATE_ENDED) {
			Log.w(TAG, "onPlayerStateChanged STATE_ENDED");
		}
	}

	// Intentionally empty.
	@Override
	public void onPlayWhenReadyCommitted() {
	}

	// callback event from player - log the failure
	@Override
	public void onPlayerError(ExoPlaybackException e) {
		onError(e);
	}

	/**
	 * Callback for {@link MediaCodecVideoTrackRenderer.EventListener} events. The new resolution is forwarded to the
	 * video metadata observer.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		Log.i(TAG, "onVideoSizeChanged res w/h, " + width + "," + height);
		// Only width and height are forwarded; the pixel aspect ratio is not passed on.
		mVideoMetadataObserver.onVideoResolution(width, height);
	}

	// Intentionally empty.
	@Override
	public void onDrawnToSurface(Surface surface) {
	}

	@Override
	public void onDroppedFrames(int count, long elapsed) {
		Log.v(TAG, "Dropped frames count/elapse, " + count + "," + elapsed);
	}

	@Override
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
		// Intentionally empty.
	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {
		// Intentionally empty.
	}

	// TODO block for surface push?
	public void surfaceReady(ICanvasHolder canvasHolder) {
		Log.i(TAG, "surfaceReady");
		// Stores the holder, pushes the surface to a player that is already built, then prepares
		// the player if it was only waiting for a surface.
		mCanvasHolder = canvasHolder;
		pushSurface(false);
		maybePreparePlayer();
	}

	public void surfaceDestroyed() {
		Log.i(TAG, "surfaceDestroyed");
		blockingClearSurface();

	}

	public long getCurrentPosition() {
		return mExoPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		// Counts as playing only when the player is ready and play-when-ready is set; buffering or
		// paused both return false.
		return (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) && mExoPlayer.getPlayWhenReady();
	}

	public long getDuration() {
		return mExoPlayer.getDuration();
	}
	
	
}
