// Stand-in for the remote camera (see RemoteCamera): the state it answers from, seeded from
// stubs/remotecam-seed.json and changed by the methods it serves and by its own shutter button.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RemoteCameraState {

	/** A file on the memory card: its name, content kind ("movie_mp4", "still") and creation time. */
	public static class CameraFile {
		public String name;
		public String kind;
		public String created;
	}

	/** The Wi-Fi network the camera offers. */
	public String ssid;
	public String friendlyName;
	public String manufacturer;
	public String applicationName;
	public String applicationVersion;
	/** Off, it answers neither discovery nor requests. */
	public boolean on;
	/** Whether it offers the Web API (camera and guide services) or only a media server. */
	public boolean webApi;
	public boolean avContent;
	public boolean memoryCard;
	public String cameraFunction;
	public String[] cameraFunctions;
	public String movieQuality;
	public String[] movieQualities;
	public int viewAngle;
	public int[] viewAngles;
	public List<CameraFile> files = new ArrayList<CameraFile>();

	public boolean recording;
	/** Set when a recording stops, until the next status has reported it. */
	boolean saving;
	public boolean liveview;
	public int framesSent;

	synchronized String status() {
		if (!memoryCard) {
			return "Error";
		}
		if (cameraFunction.equals("Contents Transfer")) {
			return "ContentsTransfer";
		}
		if (recording) {
			return "MovieRecording";
		}
		if (saving) {
			saving = false;
			return "MovieSaving";
		}
		return "IDLE";
	}

	/** The camera's own shutter button: starts a recording, or stops it and saves the movie. */
	public synchronized void shutter() {
		if (recording) {
			recording = false;
			saving = true;
			CameraFile movie = new CameraFile();
			movie.name = String.format("MAH%05d.MP4", files.size() + 1);
			movie.kind = "movie_mp4";
			movie.created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			files.add(movie);
		} else {
			recording = true;
		}
	}

	/** It offers its media server while it transfers its contents; without the Web API, always. */
	synchronized boolean mediaServer() {
		return !webApi || cameraFunction.equals("Contents Transfer");
	}

	synchronized boolean setCameraFunction(String function) {
		if (!Arrays.asList(cameraFunctions).contains(function)) {
			return false;
		}
		if (function.equals("Contents Transfer")) {
			liveview = false;
		}
		cameraFunction = function;
		return true;
	}

	synchronized boolean setMovieQuality(String quality) {
		if (!Arrays.asList(movieQualities).contains(quality)) {
			return false;
		}
		movieQuality = quality;
		return true;
	}

	synchronized boolean setViewAngle(int angle) {
		for (int candidate : viewAngles) {
			if (candidate == angle) {
				viewAngle = angle;
				return true;
			}
		}
		return false;
	}

	synchronized CameraFile file(String name) {
		for (CameraFile file : files) {
			if (file.name.equals(name)) {
				return file;
			}
		}
		return null;
	}
}
