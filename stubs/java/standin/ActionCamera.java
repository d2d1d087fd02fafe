// Stand-in for the action camera (a GoPro-type camera on its own Wi-Fi, at 10.5.5.9 on the device),
// which can't be had here; runs reach it at 127.0.0.1 through the setting v1.actioncam.host. It keeps
// its state: mode, recording, preview, settings, and the files on its card (100GOPRO). Its commands
// come to port 80, /<group>/<command>?t=<password>&p=%<value as one byte>, which the web-service
// stand-in holds here (CameraEndpoints passes them on): bacpac/sd gives the password, bacpac/SH
// starts (1) and stops (0) a recording in a video mode (in a photo mode it takes a photo), camera/PV
// turns the preview on (2) or off (0), camera/CM sets the mode, camera/sx gives the status as JSON,
// any other camera/XX keeps the value as a setting. On 127.0.0.1:8080 it serves the live preview
// as HLS (/live/amba.m3u8, the last three one-second segments amba_hls-<N>.ts, while the preview is
// on; see CameraStream), its media list (/gp/gpMediaList), screennails (/gp/gpMediaMetadata?p=) and
// the files (/videos/DCIM/<folder>/<name>, with Content-Length). A recording is what the camera
// streamed from its start to its stop; the preview goes off when a recording ends, as on the camera.
// Tests bring it up with ActionCamera.start() and take it down with stop().
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ActionCamera {

	public static final int PORT = 8080;
	public static final String FOLDER = "100GOPRO";
	static final String SSID = "GP12345678", PASSWORD = "goprohero";
	public static final int VIDEO_MODE = 0, PHOTO_MODE = 1;
	static final int MODES = 13;

	/** A file on the card: its bytes, and for a video the second its recording began. */
	public static class Media {
		public final String name;
		final byte[] data;
		final long firstSegment;

		Media(String name, byte[] data, long firstSegment) {
			this.name = name;
			this.data = data;
			this.firstSegment = firstSegment;
		}
	}

	private static ActionCamera running;

	private final long epoch = System.currentTimeMillis();
	private final String cardGuid = UUID.randomUUID().toString();
	private final List<Media> media = new ArrayList<Media>();
	private final Map<String, Integer> settings = new LinkedHashMap<String, Integer>();
	private final List<String> log = new ArrayList<String>();
	private int mode = PHOTO_MODE;
	private boolean preview;
	private boolean recording;
	private long recordingSince;
	private HttpServer http;

	/** Brings the camera up with a card holding one two-second video and one photo. */
	public static synchronized ActionCamera start() throws IOException {
		if (running == null) {
			ActionCamera camera = new ActionCamera();
			camera.media.add(new Media("GOPR0001.MP4", camera.recorded(0, 1), 0));
			camera.media.add(new Media("GOPR0002.JPG", CameraStream.jpeg(CameraStream.picture(7)), -1));
			camera.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
			camera.http.createContext("/", camera::handle);
			camera.http.setExecutor(Executors.newCachedThreadPool());
			camera.http.start();
			running = camera;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	static synchronized ActionCamera running() {
		return running;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized boolean isPreviewOn() {
		return preview;
	}

	public synchronized int mode() {
		return mode;
	}

	public synchronized List<Media> media() {
		return new ArrayList<Media>(media);
	}

	public synchronized byte[] data(String name) {
		Media m = find(FOLDER + "/" + name);
		return m == null ? null : m.data;
	}

	/** The requests served so far (both ports), as "path?query" lines. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	private long segmentNow() {
		return (System.currentTimeMillis() - epoch) / 1000;
	}

	private byte[] recorded(long from, long to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (long n = from; n <= to; n++) {
			byte[] segment = CameraStream.segment(n);
			out.write(segment, 0, segment.length);
		}
		return out.toByteArray();
	}

	private Media find(String path) {
		for (Media m : media) {
			if ((FOLDER + "/" + m.name).equals(path)) {
				return m;
			}
		}
		return null;
	}

	private String nextName(String extension) {
		return String.format(Locale.US, "GOPR%04d.%s", media.size() + 1, extension);
	}

	/** A command on port 80 (see the top); p is the value byte, or -1 when none came. */
	synchronized WebService.Reply command(String path, String password, int p) throws IOException {
		synchronized (log) {
			log.add(path + (p < 0 ? "" : "?p=" + p));
		}
		if (path.equals("/bacpac/sd")) {
			return text(200, PASSWORD);
		}
		if (!PASSWORD.equals(password)) {
			return text(403, "wrong password");
		}
		switch (path) {
		case "/camera/sx":
			return new WebService.Reply(200, "application/json", new Gson().toJson(status()).getBytes(StandardCharsets.UTF_8));
		case "/bacpac/SH":
			if (p == 1 && !recording) {
				if (mode == PHOTO_MODE) {
					media.add(new Media(nextName("JPG"), CameraStream.jpeg(CameraStream.picture(segmentNow())), -1));
				} else {
					recording = true;
					recordingSince = segmentNow();
				}
			} else if (p == 0 && recording) {
				recording = false;
				media.add(new Media(nextName("MP4"), recorded(recordingSince, segmentNow()), recordingSince));
				preview = false;
			} else if (p != 0 && p != 1) {
				return text(400, "bad value");
			}
			return text(200, "");
		case "/camera/PV":
			if (p != 0 && p != 2) {
				return text(400, "bad value");
			}
			preview = p == 2;
			return text(200, "");
		case "/camera/CM":
			if (p < 0 || p >= MODES || recording) {
				return text(400, "bad mode");
			}
			mode = p;
			return text(200, "");
		default:
			if (path.startsWith("/camera/") && p >= 0) {
				settings.put(path.substring(1), p);
				return text(200, "");
			}
			return text(404, "no such command");
		}
	}

	private Map<String, Object> status() {
		int videos = 0, photos = 0;
		for (Media m : media) {
			if (m.firstSegment >= 0) {
				videos++;
			} else {
				photos++;
			}
		}
		Map<String, Object> s = new HashMap<String, Object>();
		s.put("model", 2);
		s.put("name", "HERO3+ Black");
		s.put("ssid", SSID);
		s.put("version", "HD3.11.03.03");
		s.put("wifiVersion", "3.4.2.18");
		for (String on : new String[] {"attached", "ready", "boss", "on", "previewSupported"}) {
			s.put(on, true);
		}
		s.put("ltp", false);
		s.put("mode", mode);
		s.put("recording", recording);
		s.put("recordingSeconds", recording ? segmentNow() - recordingSince : 0);
		s.put("preview", preview);
		s.put("battery", 3);
		s.put("batteryRaw", 3);
		s.put("bacpacBattery", 85);
		s.put("wifiLevel", 3);
		s.put("photos", photos);
		s.put("videos", videos);
		s.put("photosAvailable", 9999 - media.size());
		s.put("videoMinutes", 120);
		s.put("settings", settings);
		return s;
	}

	private static WebService.Reply text(int status, String body) {
		return new WebService.Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Port 8080: the live stream, the media list, screennails and files. */
	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			synchronized (log) {
				log.add(path + (query == null ? "" : "?" + query));
			}
			WebService.Reply reply;
			synchronized (this) {
				reply = answer(path, WebService.params(query));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private WebService.Reply answer(String path, Map<String, String> params) throws IOException {
		long latest = segmentNow();
		if (path.equals("/live/amba.m3u8")) {
			if (!preview) {
				return text(404, "preview off");
			}
			StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:"
					+ Math.max(0, latest - 2) + "\n");
			for (long n = Math.max(0, latest - 2); n <= latest; n++) {
				m3u8.append("#EXTINF:1.0,\namba_hls-").append(n).append(".ts\n");
			}
			return new WebService.Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (path.matches("/live/amba_hls-\\d+\\.ts")) {
			long n = Long.parseLong(path.replaceAll("\\D", ""));
			if (!preview || n > latest) {
				return text(404, "no segment " + n);
			}
			return new WebService.Reply(200, "video/mp2t", CameraStream.segment(n));
		}
		if (path.equals("/gp/gpMediaList")) {
			List<Map<String, String>> files = new ArrayList<Map<String, String>>();
			for (Media m : media) {
				Map<String, String> f = new HashMap<String, String>();
				f.put("n", m.name);
				f.put("s", String.valueOf(m.data.length));
				files.add(f);
			}
			Map<String, Object> folder = new HashMap<String, Object>();
			folder.put("d", FOLDER);
			folder.put("fs", files);
			Map<String, Object> list = new HashMap<String, Object>();
			list.put("id", cardGuid);
			list.put("media", media.isEmpty() ? new ArrayList<Object>() : java.util.Collections.singletonList(folder));
			return new WebService.Reply(200, "application/json", new Gson().toJson(list).getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/gp/gpMediaMetadata")) {
			Media m = find(params.get("p"));
			if (m == null) {
				return text(404, "no such file");
			}
			byte[] jpeg = m.firstSegment >= 0 ? CameraStream.jpeg(CameraStream.picture(m.firstSegment)) : m.data;
			return new WebService.Reply(200, "image/jpeg", jpeg);
		}
		if (path.startsWith("/videos/DCIM/")) {
			Media m = find(path.substring("/videos/DCIM/".length()));
			if (m == null) {
				return text(404, "no such file");
			}
			return new WebService.Reply(200, m.firstSegment >= 0 ? "video/mp4" : "image/jpeg", m.data);
		}
		return text(404, "no such page: " + path);
	}
}
