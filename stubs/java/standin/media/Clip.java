// Stands in for the device's media framework (its file parser and video decoder), for the shadows beside it: a video
// file as this machine's ffprobe reads it, and its pictures as this machine's ffmpeg decodes them.
package standin.media;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Clip {

	final String path;
	final long durationMs;
	/** The picture as stored, and the clockwise turn that shows it upright. */
	final int width;
	final int height;
	final int rotation;
	final String captureFps;
	final List<MediaFormat> tracks = new ArrayList<MediaFormat>();
	/** Every packet in file order: track, presentation time (µs from the start), 1 for a sync sample. */
	final List<long[]> packets = new ArrayList<long[]>();
	/** The video's frames in presentation order: time (µs) and whether each is a sync frame. */
	final long[] frameUs;
	final boolean[] sync;

	private Clip(String path) throws IOException {
		this.path = path;
		JsonObject info = JsonParser.parseString(run("ffprobe", "-v", "error", "-show_format", "-show_streams", "-show_packets",
				"-show_entries", "packet=stream_index,pts_time,flags", "-of", "json", path)).getAsJsonObject();
		JsonObject format = info.getAsJsonObject("format");
		durationMs = Math.round(Double.parseDouble(format.get("duration").getAsString()) * 1000);
		double start = format.has("start_time") ? format.get("start_time").getAsDouble() : 0;
		JsonObject tags = format.getAsJsonObject("tags");
		captureFps = (tags != null && tags.has("com.android.capture.fps")) ? tags.get("com.android.capture.fps").getAsString() : null;
		int video = -1;
		int w = 0, h = 0, turn = 0;
		JsonArray streams = info.getAsJsonArray("streams");
		int[] trackOf = new int[streams.size()];
		Arrays.fill(trackOf, -1);
		for (JsonElement e : streams) {
			JsonObject s = e.getAsJsonObject();
			String type = s.get("codec_type").getAsString();
			String mime = mime(type, s.get("codec_name").getAsString());
			MediaFormat f;
			if (type.equals("video")) {
				f = MediaFormat.createVideoFormat(mime, s.get("width").getAsInt(), s.get("height").getAsInt());
				if (video < 0) {
					video = tracks.size();
					w = s.get("width").getAsInt();
					h = s.get("height").getAsInt();
					JsonArray side = s.getAsJsonArray("side_data_list");
					for (int i = 0; side != null && i < side.size(); i++) {
						if (side.get(i).getAsJsonObject().has("rotation")) {
							// ffprobe counts counterclockwise, Android clockwise.
							turn = ((360 - side.get(i).getAsJsonObject().get("rotation").getAsInt()) % 360 + 360) % 360;
						}
					}
				}
			} else if (type.equals("audio")) {
				f = MediaFormat.createAudioFormat(mime, s.get("sample_rate").getAsInt(), s.get("channels").getAsInt());
			} else {
				continue;
			}
			if (s.has("duration")) {
				f.setLong(MediaFormat.KEY_DURATION, Math.round(s.get("duration").getAsDouble() * 1000000));
			}
			trackOf[s.get("index").getAsInt()] = tracks.size();
			tracks.add(f);
		}
		if (video < 0) {
			throw new IOException("no video in " + path);
		}
		width = w;
		height = h;
		rotation = turn;
		List<long[]> frames = new ArrayList<long[]>();
		for (JsonElement e : info.getAsJsonArray("packets")) {
			JsonObject p = e.getAsJsonObject();
			int track = trackOf[p.get("stream_index").getAsInt()];
			if (track < 0 || !p.has("pts_time")) {
				continue;
			}
			long[] packet = {track, Math.round((p.get("pts_time").getAsDouble() - start) * 1000000),
					p.get("flags").getAsString().contains("K") ? 1 : 0};
			packets.add(packet);
			if (track == video) {
				frames.add(packet);
			}
		}
		frames.sort((a, b) -> Long.compare(a[1], b[1]));
		frameUs = new long[frames.size()];
		sync = new boolean[frames.size()];
		for (int i = 0; i < frameUs.length; i++) {
			frameUs[i] = frames.get(i)[1];
			sync[i] = frames.get(i)[2] == 1;
		}
	}

	/** The file read, or IOException when ffprobe finds no video in it. */
	static Clip open(String path) throws IOException {
		return new Clip(path);
	}

	private static String mime(String type, String codec) {
		switch (codec) {
			case "h264": return MediaFormat.MIMETYPE_VIDEO_AVC;
			case "hevc": return MediaFormat.MIMETYPE_VIDEO_HEVC;
			case "mpeg4": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
			case "h263": return MediaFormat.MIMETYPE_VIDEO_H263;
			case "aac": return MediaFormat.MIMETYPE_AUDIO_AAC;
			case "amr_nb": return MediaFormat.MIMETYPE_AUDIO_AMR_NB;
			default: return type + "/" + codec;
		}
	}

	/** Width and height as shown, after the turn. */
	int shownWidth() {
		return rotation % 180 == 0 ? width : height;
	}

	int shownHeight() {
		return rotation % 180 == 0 ? height : width;
	}

	/** The frame a MediaMetadataRetriever option picks for a time (µs). */
	int frameAt(long timeUs, int option) {
		int best = -1;
		for (int i = 0; i < frameUs.length; i++) {
			if (option != MediaMetadataRetriever.OPTION_CLOSEST && !sync[i]) {
				continue;
			}
			if (best < 0 || (option == MediaMetadataRetriever.OPTION_PREVIOUS_SYNC ? frameUs[i] <= timeUs
					: option == MediaMetadataRetriever.OPTION_NEXT_SYNC ? frameUs[best] < timeUs
					: Math.abs(frameUs[i] - timeUs) < Math.abs(frameUs[best] - timeUs))) {
				best = i;
			}
		}
		return best;
	}

	/** Frame i decoded upright, as ARGB_8888 pixels, scaled to w x h. */
	Bitmap picture(int i, int w, int h) throws IOException {
		if (i < 0) {
			throw new IOException("no frames in " + path);
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error"));
		if (i > 0) {
			// ffmpeg drops the frames before -ss: seek to halfway after the frame before this one.
			cmd.addAll(Arrays.asList("-ss", String.format("%.6f", (frameUs[i] + frameUs[i - 1]) / 2e6)));
		}
		cmd.addAll(Arrays.asList("-i", path, "-frames:v", "1", "-vf", "scale=" + w + ":" + h, "-f", "rawvideo", "-pix_fmt", "rgba", "-"));
		byte[] rgba = bytes(cmd.toArray(new String[0]));
		if (rgba.length != w * h * 4) {
			throw new IOException("no frame " + i + " in " + path);
		}
		int[] argb = new int[w * h];
		for (int p = 0; p < argb.length; p++) {
			argb[p] = (rgba[4 * p + 3] & 0xFF) << 24 | (rgba[4 * p] & 0xFF) << 16 | (rgba[4 * p + 1] & 0xFF) << 8 | (rgba[4 * p + 2] & 0xFF);
		}
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frame.setPixels(argb, 0, w, 0, 0, w, h);
		return frame;
	}

	static String run(String... command) throws IOException {
		return new String(bytes(command), "UTF-8");
	}

	/** A command's output; IOException when it fails. */
	static byte[] bytes(String... command) throws IOException {
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] buffer = new byte[65536];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			if (p.waitFor() != 0) {
				throw new IOException(command[0] + " failed on " + command[command.length - 1]);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return out.toByteArray();
	}
}
