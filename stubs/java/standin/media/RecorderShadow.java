// Stands in for the device's camera recorder, MediaRecorder (a Robolectric shadow, listed in robolectric.properties):
// on stop, the output file holds a clip of the time recorded (up to the maximum duration, which it reports to the
// info listener), at the size, frame rate, bit rate, container and codecs set, with the orientation hint stored. The
// camera is not rebuilt: the picture is ffmpeg's test pattern and the sound a tone, encoded by this machine's ffmpeg
// (whose Debian build has no AMR encoder: AMR sound is AAC).
package standin.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MediaRecorder.class)
public class RecorderShadow {

	private static final String[] VIDEO_CODECS = {"h263", "h263", "libx264", "mpeg4"};

	@RealObject
	private MediaRecorder real;
	private final Handler events = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private int audioSource = -1;
	private int videoSource = -1;
	private int format;
	private int videoCodec;
	private int width = 176;
	private int height = 144;
	private int frameRate = 30;
	private int bitRate;
	private int hint;
	private int maxDuration;
	private String path;
	private MediaRecorder.OnInfoListener infoListener;
	private long startedAt = -1;
	private long endedAt = -1;

	@Implementation
	protected void setAudioSource(int source) {
		audioSource = source;
	}

	@Implementation
	protected void setVideoSource(int source) {
		videoSource = source;
	}

	@Implementation
	protected void setOutputFormat(int outputFormat) {
		format = outputFormat;
	}

	@Implementation
	protected void setVideoEncoder(int encoder) {
		if (encoder < 0 || encoder >= VIDEO_CODECS.length) {
			throw new IllegalArgumentException("video encoder " + encoder);
		}
		videoCodec = encoder;
	}

	@Implementation
	protected void setVideoSize(int w, int h) {
		width = w;
		height = h;
	}

	@Implementation
	protected void setVideoFrameRate(int rate) {
		frameRate = rate;
	}

	@Implementation
	protected void setVideoEncodingBitRate(int rate) {
		bitRate = rate;
	}

	@Implementation
	protected void setOrientationHint(int degrees) {
		if (degrees % 90 != 0 || degrees < 0 || degrees >= 360) {
			throw new IllegalArgumentException("Unsupported angle: " + degrees);
		}
		hint = degrees;
	}

	@Implementation
	protected void setMaxDuration(int ms) {
		maxDuration = ms;
	}

	@Implementation
	protected void setOutputFile(String file) {
		path = file;
	}

	@Implementation
	protected void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
		infoListener = listener;
	}

	@Implementation
	protected void prepare() throws IOException {
		if (path == null || videoSource < 0) {
			throw new IllegalStateException("no output file or video source");
		}
		new FileOutputStream(path).close();
	}

	@Implementation
	protected void start() {
		startedAt = SystemClock.elapsedRealtime();
		endedAt = -1;
		if (maxDuration > 0) {
			events.postDelayed(() -> {
				endedAt = startedAt + maxDuration;
				if (infoListener != null) {
					infoListener.onInfo(real, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
				}
			}, maxDuration);
		}
	}

	/** Writes the clip; fails, as the device does, when not one frame was recorded. */
	@Implementation
	protected void stop() {
		events.removeCallbacksAndMessages(null);
		if (startedAt < 0) {
			throw new IllegalStateException("not recording");
		}
		long ms = (endedAt >= 0 ? endedAt : SystemClock.elapsedRealtime()) - startedAt;
		startedAt = -1;
		if (ms * frameRate < 1000) {
			throw new RuntimeException("stop failed: nothing recorded");
		}
		String seconds = String.format("%.3f", ms / 1000f);
		String container = format == MediaRecorder.OutputFormat.THREE_GPP ? "3gp" : "mp4";
		File encoded = new File(hint == 0 ? path : path + ".rec." + container);
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=size=" + width + "x" + height + ":rate=" + frameRate + ":duration=" + seconds));
		if (audioSource >= 0) {
			cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds, "-c:a", "aac"));
		}
		// A key frame a second, as the device's encoders make them.
		cmd.addAll(Arrays.asList("-c:v", VIDEO_CODECS[videoCodec], "-g", "" + frameRate, "-pix_fmt", "yuv420p"));
		if (videoCodec == MediaRecorder.VideoEncoder.H264) {
			cmd.addAll(Arrays.asList("-preset", "ultrafast"));
		}
		if (bitRate > 0) {
			cmd.addAll(Arrays.asList("-b:v", "" + bitRate));
		}
		cmd.addAll(Arrays.asList("-f", container, "-y", encoded.getPath()));
		try {
			Clip.run(cmd.toArray(new String[0]));
			if (hint != 0) {
				// This ffmpeg stores the rotate tag counterclockwise.
				Clip.run("ffmpeg", "-v", "error", "-i", encoded.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + (360 - hint),
						"-f", container, "-y", path);
				encoded.delete();
			}
		} catch (IOException e) {
			throw new RuntimeException("stop failed: " + e.getMessage());
		}
	}

	@Implementation
	protected void reset() {
		events.removeCallbacksAndMessages(null);
		audioSource = -1;
		videoSource = -1;
		path = null;
		maxDuration = 0;
		hint = 0;
		bitRate = 0;
		startedAt = -1;
	}

	@Implementation
	protected void release() {
		reset();
	}
}
