// Stands in for the device's MediaMetadataRetriever (a Robolectric shadow, listed in robolectric.properties): a video
// file's metadata and its frames, read and decoded by this machine's ffprobe and ffmpeg (Clip).
package standin.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class RetrieverShadow {

	private Clip clip;

	@Implementation
	protected void setDataSource(String path) {
		try {
			clip = Clip.open(path);
		} catch (IOException e) {
			throw new IllegalArgumentException("setDataSource failed: " + e.getMessage());
		}
	}

	@Implementation
	protected String extractMetadata(int key) {
		if (clip == null) {
			throw new IllegalStateException("no data source");
		}
		switch (key) {
			case MediaMetadataRetriever.METADATA_KEY_DURATION: return "" + clip.durationMs;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return "" + clip.width;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return "" + clip.height;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION: return "" + clip.rotation;
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT: return "" + clip.frameUs.length;
			case MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE: return clip.captureFps;
			default: return null;
		}
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		return getScaledFrameAtTime(timeUs, option, clip.shownWidth(), clip.shownHeight(), null);
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		return getScaledFrameAtTime(timeUs, option, clip.shownWidth(), clip.shownHeight(), params);
	}

	/** The frame, upright, scaled to fit dstWidth x dstHeight with its own aspect; null when it cannot be decoded. */
	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
		if (clip == null) {
			throw new IllegalStateException("no data source");
		}
		float scale = Math.min(dstWidth / (float) clip.shownWidth(), dstHeight / (float) clip.shownHeight());
		try {
			return clip.picture(clip.frameAt(Math.max(0, timeUs), option), Math.max(1, Math.round(clip.shownWidth() * scale)),
					Math.max(1, Math.round(clip.shownHeight() * scale)));
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected void release() {
		clip = null;
	}
}
