// Stand-in for the remote camera, a device that can't be had here. On 127.0.0.1 it answers SSDP discovery
// (UDP port 1900, where the app's v1.ssdp.host setting sends its M-SEARCH) with the URL of its device
// description, and serves on one HTTP port: that description, the JSON-RPC methods of its camera, guide and
// avContent services ({"method", "params", "id", "version"} in, {"result": [values]} or {"error": [code,
// message]} out), its live view stream, the files on its memory card with their thumbnails, and, while it
// offers its media server, that server's ContentDirectory Browse (a SOAP request; DIDL-Lite out). It answers
// from its state (RemoteCameraState, seeded from stubs/remotecam-seed.json), which the methods change.
// Tests and the start command bring it up with RemoteCamera.start().
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers like the camera, from RemoteCameraState, but every movie on its card is served as the
 * same two-second ffmpeg test pattern and every still or thumbnail as a drawn grey frame with an
 * orange bar, where a real camera serves the files it recorded.
 */
public class RemoteCamera {

	static final String ST_WEB_API = "urn:schemas-sony-com:service:ScalarWebAPI:1";
	static final String ST_MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
	static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final String UDN = "uuid:00000000-0005-0010-8000-standincam01";
	private static final String[] CAMERA_METHODS = {"getServiceProtocols", "getVersions", "getMethodTypes",
			"getApplicationInfo", "getAvailableApiList", "getCameraFunction", "setCameraFunction",
			"getStorageInformation", "getSupportedMovieQuality", "getAvailableMovieQuality", "getMovieQuality",
			"setMovieQuality", "getSupportedViewAngle", "getAvailableViewAngle", "getViewAngle", "setViewAngle",
			"startLiveview", "stopLiveview", "startMovieRec", "stopMovieRec", "getEvent", "receiveEvent"};

	private static RemoteCamera running;
	private static byte[] movie;

	private RemoteCameraState state;
	private final List<String> log = new ArrayList<String>();
	private HttpServer http;
	private DatagramSocket ssdp;

	/** Starts the camera on 127.0.0.1 with a fresh state from its seed, or gives the running one a fresh state. */
	public static synchronized RemoteCamera start() throws Exception {
		if (running == null) {
			running = new RemoteCamera();
			running.listen();
		}
		running.state = loadSeed();
		synchronized (running.log) {
			running.log.clear();
		}
		return running;
	}

	static RemoteCameraState loadSeed() throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("standin.camera.seed",
				"stubs/remotecam-seed.json")), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, RemoteCameraState.class);
		}
	}

	public RemoteCameraState state() {
		return state;
	}

	/** What it was asked so far: "M-SEARCH <target>", "GET <path>" and "<service> <method> <params>" lines. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** Where its device description is, as its discovery replies tell. */
	public String descriptionUrl() {
		return base() + "/dd.xml";
	}

	private void note(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println("[stand-in camera] " + line);
	}

	private String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void listen() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		ssdp = new DatagramSocket(null);
		ssdp.setReuseAddress(true);
		// The socket is bound to port 1900 on the loopback address and joins no multicast group,
		// so it hears only M-SEARCH datagrams sent straight to that address, while SSDP devices on
		// a network listen on the protocol's multicast group.
		ssdp.bind(new InetSocketAddress(loopback, 1900));
		Thread discovery = new Thread(this::answerDiscovery, "stand-in camera SSDP");
		discovery.setDaemon(true);
		discovery.start();
	}

	/** Answers each M-SEARCH for its Web API, its media server or everything, unicast to the sender. */
	private void answerDiscovery() {
		byte[] buffer = new byte[2048];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String target = "";
				for (String line : request.split("\r\n")) {
					if (line.toUpperCase().startsWith("ST:")) {
						target = line.substring(3).trim();
					}
				}
				note("M-SEARCH " + target);
				if (!request.startsWith("M-SEARCH") || !state.on) {
					continue;
				}
				boolean all = target.equals("ssdp:all");
				if ((all || target.equals(ST_WEB_API)) && state.webApi) {
					reply(packet, ST_WEB_API);
				}
				if ((all || target.equals(ST_MEDIA_SERVER)) && state.mediaServer()) {
					reply(packet, ST_MEDIA_SERVER);
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void reply(DatagramPacket to, String target) throws IOException {
		byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base() + "/dd.xml\r\n"
				+ "SERVER: stand-in UPnP/1.0\r\nST: " + target + "\r\nUSN: " + UDN + "::" + target + "\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8);
		ssdp.send(new DatagramPacket(reply, reply.length, to.getSocketAddress()));
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!state.on) {
				note(exchange.getRequestMethod() + " " + path + " (off)");
				send(exchange, 503, "text/plain", new byte[0]);
			} else if (path.equals("/dd.xml")) {
				note("GET " + path);
				send(exchange, 200, "text/xml", description().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
				JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
						StandardCharsets.UTF_8)).getAsJsonObject();
				String service = path.substring(5);
				String method = request.get("method").getAsString();
				JsonArray params = request.get("params").getAsJsonArray();
				note(service + " " + method + " " + params);
				JsonObject reply = service.equals("avContent") && state.avContent ? avContent(method, params)
						: service.equals("camera") || service.equals("guide") ? camera(method, params)
						: error(12, "No Such Method");
				reply.add("id", request.get("id"));
				send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/upnp/control/ContentDirectory") && "POST".equals(exchange.getRequestMethod())) {
				browse(exchange);
			} else if (path.equals("/liveview")) {
				note("GET " + path);
				streamLiveview(exchange);
			} else if (path.startsWith("/content/") && state.file(path.substring(9)) != null) {
				note("GET " + path);
				send(exchange, 200, "video/mp4", content(state.file(path.substring(9))));
			} else if (path.startsWith("/thumb/") && state.file(path.substring(7)) != null) {
				note("GET " + path);
				send(exchange, 200, "image/jpeg", jpeg(path.substring(7).hashCode() & 0xff));
			} else {
				note(exchange.getRequestMethod() + " " + path + " (not found)");
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private String description() {
		StringBuilder services = new StringBuilder();
		if (state.webApi) {
			services.append("<av:X_ScalarWebAPI_DeviceInfo xmlns:av=\"urn:schemas-sony-com:av\">")
					.append("<av:X_ScalarWebAPI_Version>1.0</av:X_ScalarWebAPI_Version><av:X_ScalarWebAPI_ServiceList>");
			for (String service : state.avContent ? new String[] {"guide", "camera", "avContent"}
					: new String[] {"guide", "camera"}) {
				services.append("<av:X_ScalarWebAPI_Service><av:X_ScalarWebAPI_ServiceType>").append(service)
						.append("</av:X_ScalarWebAPI_ServiceType><av:X_ScalarWebAPI_ActionList_URL>").append(base())
						.append("/api</av:X_ScalarWebAPI_ActionList_URL></av:X_ScalarWebAPI_Service>");
			}
			services.append("</av:X_ScalarWebAPI_ServiceList></av:X_ScalarWebAPI_DeviceInfo>");
		}
		if (state.mediaServer()) {
			services.append("<serviceList><service><serviceType>" + CONTENT_DIRECTORY + "</serviceType><serviceId>"
					+ "urn:upnp-org:serviceId:ContentDirectory</serviceId><controlURL>/upnp/control/ContentDirectory"
					+ "</controlURL></service></serviceList>");
		}
		return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><URLBase>" + base() + "/</URLBase><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
				+ "<friendlyName>" + state.friendlyName + "</friendlyName><manufacturer>" + state.manufacturer
				+ "</manufacturer><modelName>" + state.friendlyName + "</modelName><UDN>" + UDN + "</UDN>"
				+ services + "</device></root>";
	}

	private static JsonObject result(Object... values) {
		JsonObject reply = new JsonObject();
		reply.add("result", new Gson().toJsonTree(values));
		return reply;
	}

	private static JsonObject error(int code, String message) {
		JsonObject reply = new JsonObject();
		JsonArray error = new JsonArray();
		error.add(code);
		error.add(message);
		reply.add("error", error);
		return reply;
	}

	private static JsonObject typed(String type, Object... pairs) {
		JsonObject object = new JsonObject();
		object.addProperty("type", type);
		for (int i = 0; i < pairs.length; i += 2) {
			object.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
		}
		return object;
	}

	private JsonObject storage() {
		return state.memoryCard ? typed("storageInformation", "storageID", "Memory Card 1", "recordTarget", true,
				"numberOfRecordableImages", -1, "recordableTime", 120, "storageDescription", "Physical Memory Card")
				: typed("storageInformation", "storageID", "No Media", "recordTarget", false,
						"numberOfRecordableImages", 0, "recordableTime", 0, "storageDescription", "");
	}

	private static List<String[]> methodTypes(String[] methods) {
		List<String[]> types = new ArrayList<String[]>();
		for (String method : methods) {
			types.add(new String[] {method});
		}
		return types;
	}

	private JsonObject camera(String method, JsonArray params) {
		RemoteCameraState s = state;
		synchronized (s) {
			switch (method) {
			case "getServiceProtocols":
				return result("camera", new String[] {"xhrpost:jsonizer"});
			case "getVersions":
				return result((Object) new String[] {"1.0"});
			case "getMethodTypes":
				JsonArray types = new JsonArray();
				for (String name : CAMERA_METHODS) {
					types.add(new Gson().toJsonTree(new Object[] {name, new String[0], new String[0], "1.0"}));
				}
				JsonObject reply = new JsonObject();
				reply.add("result", types);
				return reply;
			case "getApplicationInfo":
				return result(s.applicationName, s.applicationVersion);
			case "getAvailableApiList":
				return result((Object) CAMERA_METHODS);
			case "getCameraFunction":
				return result(s.cameraFunction);
			case "setCameraFunction":
				return s.setCameraFunction(params.get(0).getAsString()) ? result(0) : error(3, "Illegal Argument");
			case "getStorageInformation":
				JsonObject card = storage();
				card.remove("type");
				JsonArray cards = new JsonArray();
				cards.add(card);
				return result(cards);
			case "getSupportedMovieQuality":
				return result((Object) s.movieQualities);
			case "getAvailableMovieQuality":
				return result(s.movieQuality, s.movieQualities);
			case "getMovieQuality":
				return result(s.movieQuality);
			case "setMovieQuality":
				return s.setMovieQuality(params.get(0).getAsString()) ? result(0) : error(3, "Illegal Argument");
			case "getSupportedViewAngle":
				return result((Object) s.viewAngles);
			case "getAvailableViewAngle":
				return result(s.viewAngle, s.viewAngles);
			case "getViewAngle":
				return result(s.viewAngle);
			case "setViewAngle":
				return s.setViewAngle(params.get(0).getAsInt()) ? result(0) : error(3, "Illegal Argument");
			case "startLiveview":
				s.liveview = true;
				return result(base() + "/liveview");
			case "stopLiveview":
				s.liveview = false;
				return result(0);
			case "startMovieRec":
				if (s.recording || !s.memoryCard || !s.cameraFunction.equals("Remote Shooting")) {
					return error(7, "Illegal State");
				}
				s.shutter();
				return result(0);
			case "stopMovieRec":
				if (!s.recording) {
					return error(7, "Illegal State");
				}
				s.shutter();
				return result("");
			// getEvent's params are ignored and the event is built at once, whereas the camera's
			// Remote API lets a true first param hold the call until something changes or a
			// timeout passes.
			case "getEvent":
				return event();
			case "receiveEvent":
				return result(s.status(), s.liveview, 0, 1, 0, 0, new String[0], new String[0], new boolean[0],
						new String[0], new String[0]);
			default:
				return error(12, "No Such Method");
			}
		}
	}

	/** getEvent's 35 slots; the ones this camera has no value for are null. */
	private JsonObject event() {
		RemoteCameraState s = state;
		JsonArray slots = new JsonArray();
		for (int i = 0; i < 35; i++) {
			slots.add(JsonNull.INSTANCE);
		}
		slots.set(0, typed("availableApiList", "names", CAMERA_METHODS));
		slots.set(1, typed("cameraStatus", "cameraStatus", s.status()));
		slots.set(3, typed("liveviewStatus", "liveviewStatus", s.liveview));
		JsonArray cards = new JsonArray();
		cards.add(storage());
		slots.set(10, cards);
		slots.set(12, typed("cameraFunction", "currentCameraFunction", s.cameraFunction, "cameraFunctionCandidates",
				s.cameraFunctions));
		slots.set(13, typed("movieQuality", "currentMovieQuality", s.movieQuality, "movieQualityCandidates",
				s.movieQualities));
		slots.set(17, typed("viewAngle", "currentViewAngle", s.viewAngle, "viewAngleCandidates", s.viewAngles));
		JsonObject reply = new JsonObject();
		reply.add("result", slots);
		return reply;
	}

	private JsonObject avContent(String method, JsonArray params) {
		RemoteCameraState s = state;
		synchronized (s) {
			switch (method) {
			case "getMethodTypes":
				JsonArray types = new JsonArray();
				for (String name : new String[] {"getMethodTypes", "getContentList"}) {
					types.add(new Gson().toJsonTree(new Object[] {name, new String[0], new String[0], "1.0"}));
				}
				JsonObject reply = new JsonObject();
				reply.add("result", types);
				return reply;
			case "getContentList":
				if (!s.cameraFunction.equals("Contents Transfer")) {
					return error(1, "Not Available Now");
				}
				JsonObject query = params.get(0).getAsJsonObject();
				List<RemoteCameraState.CameraFile> files = new ArrayList<RemoteCameraState.CameraFile>(s.files);
				Comparator<RemoteCameraState.CameraFile> byTime = Comparator.comparing(f -> f.created);
				Collections.sort(files, "descending".equals(query.get("sort").getAsString()) ? byTime.reversed() : byTime);
				int from = query.get("stIdx").getAsInt();
				JsonArray list = new JsonArray();
				for (int i = from; i < files.size() && i < from + query.get("cnt").getAsInt(); i++) {
					RemoteCameraState.CameraFile file = files.get(i);
					JsonObject original = new JsonObject();
					original.addProperty("fileName", file.name);
					original.addProperty("url", base() + "/content/" + file.name);
					JsonArray originals = new JsonArray();
					originals.add(original);
					JsonObject content = new JsonObject();
					content.add("original", originals);
					content.addProperty("thumbnailUrl", base() + "/thumb/" + file.name);
					JsonObject item = new JsonObject();
					item.addProperty("uri", "video:content?contentId=" + file.name);
					item.addProperty("title", file.name);
					item.addProperty("contentKind", file.kind);
					item.addProperty("createdTime", file.created);
					item.addProperty("isBrowsable", false);
					item.addProperty("isPlayable", true);
					item.add("content", content);
					list.add(item);
				}
				JsonObject listed = new JsonObject();
				JsonArray result = new JsonArray();
				result.add(list);
				listed.add("result", result);
				return listed;
			default:
				return error(12, "No Such Method");
			}
		}
	}

	/**
	 * ContentDirectory Browse of the root's children: its files as DIDL-Lite items (title, date, thumbnail,
	 * the file's URL with its duration), from StartingIndex, at most RequestedCount of them (0: all). Anything
	 * else, or while it offers no media server, is answered with a UPnP error.
	 */
	private void browse(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element request = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION"));
		String object = argument(request, "ObjectID");
		String flag = argument(request, "BrowseFlag");
		note("ContentDirectory " + action.substring(action.indexOf('#') + 1).replace("\"", "") + " " + object + " " + flag);
		RemoteCameraState s = state;
		synchronized (s) {
			if (!action.equals("\"" + CONTENT_DIRECTORY + "#Browse\"") || !s.mediaServer()) {
				soapFault(exchange, 401, "Invalid Action");
				return;
			}
			// Only BrowseDirectChildren of the root "0" is served here: BrowseMetadata, which the
			// UPnP ContentDirectory service defines for any object, and every other object id get
			// error 701.
			if (!object.equals("0") || !flag.equals("BrowseDirectChildren")) {
				soapFault(exchange, 701, "No such object");
				return;
			}
			int from = Integer.parseInt(argument(request, "StartingIndex"));
			int count = Integer.parseInt(argument(request, "RequestedCount"));
			StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
					+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
			int returned = 0;
			for (int i = from; i < s.files.size() && (count == 0 || returned < count); i++, returned++) {
				RemoteCameraState.CameraFile file = s.files.get(i);
				boolean movie = file.kind.startsWith("movie");
				didl.append("<item id=\"").append(i + 1).append("\" parentID=\"0\" restricted=\"1\"><dc:title>")
						.append(escape(file.name)).append("</dc:title><dc:date>").append(file.created)
						.append("</dc:date><upnp:class>").append(movie ? "object.item.videoItem" : "object.item.imageItem.photo")
						.append("</upnp:class><upnp:albumArtURI>").append(base()).append("/thumb/").append(escape(file.name))
						.append("</upnp:albumArtURI><res protocolInfo=\"http-get:*:").append(movie ? "video/mp4" : "image/jpeg")
						.append(":*\"").append(movie ? " duration=\"0:00:02.000\"" : "").append('>').append(base())
						.append("/content/").append(escape(file.name)).append("</res></item>");
			}
			didl.append("</DIDL-Lite>");
			soap(exchange, 200, "<u:BrowseResponse xmlns:u=\"" + CONTENT_DIRECTORY + "\"><Result>" + escape(didl.toString())
					+ "</Result><NumberReturned>" + returned + "</NumberReturned><TotalMatches>" + s.files.size()
					+ "</TotalMatches><UpdateID>" + s.files.size() + "</UpdateID></u:BrowseResponse>");
		}
	}

	private static String argument(Element request, String name) {
		NodeList found = request.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void soapFault(HttpExchange exchange, int code, String description) throws IOException {
		soap(exchange, 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
				+ "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>");
	}

	private static void soap(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, "text/xml; charset=\"utf-8\"", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
				+ "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** A movie's bytes: a short clip made once with the machine's ffmpeg; a still's: its thumbnail. */
	private static synchronized byte[] content(RemoteCameraState.CameraFile file) throws Exception {
		if (!file.kind.startsWith("movie")) {
			return jpeg(file.name.hashCode() & 0xff);
		}
		if (movie == null) {
			File clip = File.createTempFile("standin-camera", ".mp4");
			Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
					"testsrc=size=320x240:rate=15", "-t", "2", "-vcodec", "mpeg4", "-y", clip.getPath())
					.redirectErrorStream(true).start();
			if (ffmpeg.waitFor() != 0) {
				throw new IOException("ffmpeg could not make the camera's clip");
			}
			movie = Files.readAllBytes(clip.toPath());
			clip.delete();
		}
		return movie;
	}

	/** A 160x120 JPEG: a bar at a position given by n on a grey field. */
	private static byte[] jpeg(int n) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.ORANGE);
		g.fillRect(n % 150, 0, 10, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Live view packets, about ten a second while live view is on and the app reads them. */
	private void streamLiveview(HttpExchange exchange) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int sequence = 0; state.liveview; sequence++) {
				byte[] frame = jpeg(sequence * 5);
				byte[] common = {(byte) 0xff, 0x01, (byte) (sequence >> 8), (byte) sequence, 0, 0, 0, 0};
				byte[] payload = new byte[128];
				payload[0] = 0x24;
				payload[1] = 0x35;
				payload[2] = 0x68;
				payload[3] = 0x79;
				payload[4] = (byte) (frame.length >> 16);
				payload[5] = (byte) (frame.length >> 8);
				payload[6] = (byte) frame.length;
				out.write(common);
				out.write(payload);
				out.write(frame);
				out.flush();
				synchronized (state) {
					state.framesSent++;
				}
				Thread.sleep(100);
			}
		} catch (IOException e) {
			// The app stopped reading.
		}
	}
}
