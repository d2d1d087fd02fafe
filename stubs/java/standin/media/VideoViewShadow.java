// Stands in for the device's VideoView (a Robolectric shadow, listed in robolectric.properties): plays the file it is
// given through a MediaPlayer (PlayerShadow), starting once the player is prepared; a file that cannot be played goes
// to the error listener, as on the device. Nothing is drawn. What it does not take over (a URI, seeking, stopping) is
// Robolectric's own VideoView shadow's.
package standin.media;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class VideoViewShadow extends ShadowVideoView {

	private MediaPlayer player;
	private boolean prepared;
	private boolean toPlay;
	private MediaPlayer.OnErrorListener onError;

	@Implementation
	protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onError = listener;
	}

	@Implementation
	protected void setVideoPath(String path) {
		if (player != null) {
			player.release();
		}
		prepared = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(mp -> {
			prepared = true;
			if (toPlay) {
				mp.start();
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			MediaPlayer failed = player;
			player = null;
			if (onError != null) {
				onError.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			failed.release();
		}
	}

	@Implementation
	protected void start() {
		toPlay = true;
		if (prepared) {
			player.start();
		}
	}

	@Implementation
	protected void pause() {
		toPlay = false;
		if (prepared) {
			player.pause();
		}
	}

	@Implementation
	protected boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/** ms; -1 until the player is prepared. */
	@Implementation
	protected int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	@Implementation
	protected int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}
}
