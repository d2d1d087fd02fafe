// Stands in for the device's MediaPlayer (a Robolectric shadow, listed in robolectric.properties): plays a video
// file for its own duration and size, as this machine's ffprobe reads them (Clip), on the clock of the looper it was
// made on: position, seeking, pausing, completion at the end and the listeners' calls. No picture or sound is drawn.
package standin.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPlayerBase;

@Implements(MediaPlayer.class)
public class PlayerShadow extends ShadowPlayerBase {

	@RealObject
	private MediaPlayer real;
	private Handler events;
	private Clip clip;
	private boolean playing;
	/** ms; while playing, the position at startedAt (uptime). */
	private int position;
	private long startedAt;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnSeekCompleteListener onSeekComplete;
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChanged;
	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			synchronized (PlayerShadow.this) {
				position = (int) clip.durationMs;
				playing = false;
			}
			if (onCompletion != null) {
				onCompletion.onCompletion(real);
			}
		}
	};

	@Implementation
	protected void __constructor__() {
		events = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	@Implementation
	protected void setDataSource(String path) throws IOException {
		if (clip != null) {
			throw new IllegalStateException("data source already set");
		}
		clip = Clip.open(path);
	}

	/**
	 * The holder is ignored here, so no surface ever receives frames, whereas the device's
	 * MediaPlayer draws the video's frames onto the holder's surface.
	 */
	@Implementation
	protected void setDisplay(SurfaceHolder holder) {
	}

	/** As on the device, the listeners hear of it from the looper, after this returns. */
	@Implementation
	protected void prepare() {
		if (clip == null) {
			throw new IllegalStateException("no data source");
		}
		events.post(() -> {
			if (onVideoSizeChanged != null) {
				onVideoSizeChanged.onVideoSizeChanged(real, clip.shownWidth(), clip.shownHeight());
			}
			if (onPrepared != null) {
				onPrepared.onPrepared(real);
			}
		});
	}

	@Implementation
	protected void prepareAsync() {
		prepare();
	}

	@Implementation
	protected synchronized void start() {
		if (!playing) {
			if (position >= clip.durationMs) {
				position = 0;
			}
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			events.postDelayed(completion, clip.durationMs - position);
		}
	}

	@Implementation
	protected synchronized void pause() {
		position = getCurrentPosition();
		playing = false;
		events.removeCallbacks(completion);
	}

	@Implementation
	protected synchronized void seekTo(int ms) {
		boolean was = playing;
		pause();
		position = (int) Math.max(0, Math.min(clip.durationMs, ms));
		if (was) {
			start();
		}
		events.post(() -> {
			if (onSeekComplete != null) {
				onSeekComplete.onSeekComplete(real);
			}
		});
	}

	@Implementation
	protected synchronized int getCurrentPosition() {
		return playing ? (int) Math.min(clip.durationMs, position + SystemClock.uptimeMillis() - startedAt) : position;
	}

	@Implementation
	protected int getDuration() {
		return (int) clip.durationMs;
	}

	@Implementation
	protected int getVideoWidth() {
		return clip != null ? clip.shownWidth() : 0;
	}

	@Implementation
	protected int getVideoHeight() {
		return clip != null ? clip.shownHeight() : 0;
	}

	@Implementation
	protected synchronized boolean isPlaying() {
		return playing;
	}

	@Implementation
	protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPrepared = listener;
	}

	@Implementation
	protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletion = listener;
	}

	@Implementation
	protected void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		onSeekComplete = listener;
	}

	@Implementation
	protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		onVideoSizeChanged = listener;
	}

	@Implementation
	protected synchronized void release() {
		events.removeCallbacksAndMessages(null);
		playing = false;
		clip = null;
		onPrepared = null;
		onCompletion = null;
		onSeekComplete = null;
		onVideoSizeChanged = null;
	}
}
