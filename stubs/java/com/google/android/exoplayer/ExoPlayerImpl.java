// Stand-in for ExoPlayer 1.x's player (see ExoPlayer): prepare starts one playback thread that
// prepares the enabled renderers, then keeps giving them work every few milliseconds; the clock (the
// machine's monotonic time) runs while the player is ready and asked to play. Messages reach their
// components on that thread (directly when it is not running). Listeners are told on the creating
// thread's looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

final class ExoPlayerImpl implements ExoPlayer {

	private static final long WORK_INTERVAL_MS = 10;

	private final Handler mEventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
	private final ConcurrentLinkedQueue<Runnable> mMessages = new ConcurrentLinkedQueue<Runnable>();
	private final boolean[] mEnabled;
	private volatile TrackRenderer[] mRenderers = new TrackRenderer[0];
	private volatile boolean mPlayWhenReady;
	private volatile int mState = STATE_IDLE;
	private volatile long mPositionUs;
	private volatile Thread mThread;

	ExoPlayerImpl(int rendererCount) {
		mEnabled = new boolean[rendererCount];
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void prepare(TrackRenderer... renderers) {
		stop();
		mRenderers = renderers;
		setState(STATE_PREPARING);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "ExoPlayerImplInternal");
		mThread = thread;
		thread.start();
	}

	private void play() {
		try {
			for (int i = 0; i < mRenderers.length; i++) {
				if (mEnabled[i]) {
					mRenderers[i].doPrepare();
				}
			}
			setState(STATE_BUFFERING);
			long last = System.nanoTime() / 1000;
			while (!Thread.currentThread().isInterrupted()) {
				for (Runnable message; (message = mMessages.poll()) != null;) {
					message.run();
				}
				long now = System.nanoTime() / 1000;
				if (mPlayWhenReady && mState == STATE_READY) {
					mPositionUs += now - last;
				}
				last = now;
				boolean ready = true, ended = mRenderers.length > 0;
				for (int i = 0; i < mRenderers.length; i++) {
					if (mEnabled[i]) {
						mRenderers[i].doSomeWork(mPositionUs, now);
						ready &= mRenderers[i].isReady();
						ended &= mRenderers[i].isEnded();
					}
				}
				setState(ended ? STATE_ENDED : ready ? STATE_READY : STATE_BUFFERING);
				Thread.sleep(WORK_INTERVAL_MS);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (final ExoPlaybackException e) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					for (Listener listener : mListeners) {
						listener.onPlayerError(e);
					}
				}
			});
			setState(STATE_IDLE);
		}
	}

	private void setState(final int state) {
		if (mState == state) {
			return;
		}
		mState = state;
		final boolean playWhenReady = mPlayWhenReady;
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayerStateChanged(playWhenReady, state);
				}
			}
		});
	}

	@Override
	public void setRendererEnabled(int index, boolean enabled) {
		mEnabled[index] = enabled;
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		mPlayWhenReady = playWhenReady;
		// Commits at once, even for an unchanged value, without onPlayerStateChanged; ExoPlayer
		// 1.x acts only on a change, reports it through onPlayerStateChanged and commits after its
		// playback thread applies it.
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayWhenReadyCommitted();
				}
			}
		});
	}

	@Override
	public boolean getPlayWhenReady() {
		return mPlayWhenReady;
	}

	@Override
	public void seekTo(long positionMs) {
		// Only moves the clock; ExoPlayer 1.x also seeks each renderer and goes back to buffering.
		mPositionUs = positionMs * 1000;
	}

	@Override
	public void stop() {
		Thread thread = mThread;
		mThread = null;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (TrackRenderer renderer : mRenderers) {
				renderer.release();
			}
		}
		setState(STATE_IDLE);
	}

	@Override
	public void release() {
		stop();
		mListeners.clear();
	}

	@Override
	public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
		deliver(target, messageType, message, null);
	}

	@Override
	public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
		CountDownLatch done = new CountDownLatch(1);
		deliver(target, messageType, message, done);
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void deliver(final ExoPlayerComponent target, final int messageType, final Object message,
			final CountDownLatch done) {
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				try {
					target.handleMessage(messageType, message);
				} catch (ExoPlaybackException e) {
					android.util.Log.w("ExoPlayerImpl", "message " + messageType, e);
				} finally {
					if (done != null) {
						done.countDown();
					}
				}
			}
		};
		Thread thread = mThread;
		// With no running thread the message runs on the caller; ExoPlayer 1.x always hands it to
		// its playback thread, and after release drops it with a warning.
		if (thread == null || !thread.isAlive() || thread == Thread.currentThread()) {
			delivery.run();
		} else {
			mMessages.add(delivery);
		}
	}

	@Override
	public int getPlaybackState() {
		return mState;
	}

	@Override
	public long getCurrentPosition() {
		return mPositionUs / 1000;
	}

	@Override
	public long getDuration() {
		// Always unknown here; ExoPlayer 1.x reports the renderers' duration when known.
		return UNKNOWN_TIME;
	}
}
