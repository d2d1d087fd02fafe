// Stand-in for the app's web service (the .example hosts and secure.v1golfacademy.com), which can't be had
// here. One small HTTP (port 80) and HTTPS (port 443) server on 127.0.0.1 answers each path on any host
// name from its own state (WebServiceState, seeded from stubs/webservice-seed.json), in the reply formats
// the app's parsers read: "key=value" lines with no "=" in values. stubs/hosts points every host name at
// it; the certificate for those names is made at build time (build/standin-cert.sh). Tests and the start
// command bring it up with WebService.start().
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebService {

	/** One request as the server saw it. */
	public static class Request {
		public final String host, path;
		public final Map<String, String> params;

		Request(String host, String path, Map<String, String> params) {
			this.host = host;
			this.path = path;
			this.params = params;
		}

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** A reply: status, content type, headers and body. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply lines(String... lines) {
			StringBuilder b = new StringBuilder();
			for (String line : lines) {
				b.append(line).append("\r\n");
			}
			return new Reply(200, "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply redirect(String location) {
			Reply reply = new Reply(302, null, new byte[0]);
			reply.headers.put("Location", location);
			return reply;
		}
	}

	interface Endpoint {
		Reply answer(Request request, WebServiceState state) throws Exception;
	}

	private static WebService running;

	private final WebServiceState state;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<String> log = new ArrayList<String>();
	private HttpServer http;
	private HttpsServer https;

	/** Starts the stand-in on 127.0.0.1:80 and :443 with a fresh state, unless it is up already. */
	public static synchronized WebService start() throws Exception {
		if (running == null) {
			WebService service = new WebService(loadSeed());
			service.listen();
			running = service;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running = null;
		}
	}

	static WebServiceState loadSeed() throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("standin.seed",
				"stubs/webservice-seed.json")), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, WebServiceState.class);
		}
	}

	WebService(WebServiceState state) {
		this.state = state;
		endpoints.put("/", (r, s) -> Reply.lines("OK"));
		endpoints.put("/android/splashscreen.asp", WebService::splashScreen);
		endpoints.put("/splash", WebService::splashImage);
		endpoints.put("/android/inject.asp", WebService::inject);
		endpoints.put("/android/version.asp", WebService::version);
		endpoints.put("/scripts/v1_golf_plus.asp", WebService::v1GolfPlus);
		endpoints.put("/scripts/app_settings.asp", WebService::appSettings);
		endpoints.put("/android/pro_app_check.asp", WebService::proAppCheck);
		endpoints.put("/android/gcm_reg.asp", WebService::pushRegistration);
		endpoints.put("/android/c2dm_reg.asp", WebService::pushRegistration);
		ServiceEndpoints.register(endpoints);
		AccountEndpoints.register(endpoints);
		LockerEndpoints.register(endpoints);
		UploadEndpoints.register(endpoints);
		CameraEndpoints.register(endpoints);
		StoreEndpoints.register(endpoints);
		ProEndpoints.register(endpoints);
	}

	public WebServiceState state() {
		return state;
	}

	/** The requests served so far, as "host/path?query" lines. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	private void listen() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore",
				"target/standin-keystore.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			String line = exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query);
			synchronized (log) {
				log.add(host + path + (query == null ? "" : "?" + query));
			}
			System.out.println("[stand-in web service] " + line);
			Endpoint endpoint = endpoints.get(path.toLowerCase());
			for (String folder = path; endpoint == null && folder.lastIndexOf('/') > 0;) {
				folder = folder.substring(0, folder.lastIndexOf('/'));
				endpoint = endpoints.get(folder.toLowerCase());
			}
			if (endpoint == null) {
				// A storage host serves files at any path: its endpoint is under the host's name.
				endpoint = endpoints.get(host.replaceFirst(":.*", "").toLowerCase());
			}
			Map<String, String> params = params(query);
			if ("POST".equals(exchange.getRequestMethod())) {
				// A posted form's fields count as parameters too.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				params.putAll(params(new String(body.toByteArray(), StandardCharsets.UTF_8)));
			}
			Reply reply;
			if (endpoint == null) {
				reply = new Reply(404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (state) {
					reply = endpoint.answer(new Request(host, path, params), state);
				}
			}
			if (reply.type != null) {
				exchange.getResponseHeaders().set("Content-Type", reply.type);
			}
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** The app builds query strings by plain concatenation: values are decoded where they can be. */
	static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				// kept as sent
			}
			params.put(name, value);
		}
		return params;
	}

	/** "key=value" replies carry no "=" inside a value. */
	static String clean(String value) {
		return value == null ? "" : value.replace("=", "-").replace("\r", " ").replace("\n", " ");
	}

	static String flag(boolean value) {
		return value ? "True" : "False";
	}

	// The splash of the user's academy: a new image URL while the app holds an older version.
	static Reply splashScreen(Request r, WebServiceState s) {
		WebServiceState.Academy academy = s.academy(r.get("AcademyID"));
		if (academy == null) {
			return Reply.lines("SplashVersion=0");
		}
		if (academy.splashVersion.equals(r.get("SplashVersion"))) {
			return Reply.lines("SplashVersion=" + academy.splashVersion);
		}
		return Reply.lines("SplashVersion=" + academy.splashVersion,
				"SplashURL=https://secure.app-service.example/splash/" + academy.id + ".png");
	}

	// The academy's splash picture: a plain field of the academy's colour.
	static Reply splashImage(Request r, WebServiceState s) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		WebServiceState.Academy academy = s.academy(name.replace(".png", ""));
		if (academy == null) {
			return new Reply(404, "text/plain", new byte[0]);
		}
		BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(academy.splashColor).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	// The first-run page: records the install and sends the browser on to the app's link, whose path
	// is /affiliate/academy/sport (Inject reads it); an app with no affiliate gets -1.
	static Reply inject(Request r, WebServiceState s) {
		s.installs.add(new String[] {r.get("AppID"), r.get("id"), r.get("un")});
		String path = "-1";
		for (WebServiceState.Affiliate a : s.affiliates) {
			if (a.appId.equals(r.get("AppID"))) {
				path = a.affiliate + "/" + a.academy + "/" + a.sport;
			}
		}
		return Reply.redirect(r.get("AppID") + "://inject/" + path);
	}

	// The current app version and the licence check, which no device's user passes here.
	static Reply version(Request r, WebServiceState s) {
		return Reply.lines("Version=" + s.appVersion, "PaidFlag=false");
	}

	// V1 Golf Plus: unpaid for every account; a reported purchase subscribes nobody (only a test sets the flag).
	static Reply v1GolfPlus(Request r, WebServiceState s) {
		WebServiceState.Account account = s.accountByIsa(r.get("AccountID"));
		return Reply.lines("V1GP=" + (account != null && account.v1golfPlus ? "1" : "0"));
	}

	static Reply appSettings(Request r, WebServiceState s) {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> e : s.appSettings.entrySet()) {
			lines.add(clean(e.getKey()) + "=" + clean(e.getValue()));
		}
		return Reply.lines(lines.toArray(new String[0]));
	}

	// Whether the instructor may use the pro app for the academy; an unknown one is locked out.
	static Reply proAppCheck(Request r, WebServiceState s) {
		WebServiceState.Academy academy = s.academy(r.get("AcademyID"));
		if (academy != null) {
			for (WebServiceState.Instructor i : academy.instructors) {
				if (i.isa.equals(r.get("InstructorID"))) {
					return Reply.lines("Authorized=" + flag(i.authorized), "LockFlag=" + flag(i.locked),
							"NotifyFlag=" + flag(i.notify));
				}
			}
		}
		return Reply.lines("Authorized=False", "LockFlag=True", "NotifyFlag=False");
	}

	static Reply pushRegistration(Request r, WebServiceState s) {
		if (r.get("reg").isEmpty()) {
			return new Reply(400, "text/plain", "reg missing".getBytes(StandardCharsets.UTF_8));
		}
		s.pushRegistrations.add(new String[] {r.get("Package"), r.get("reg"), r.get("AID")});
		return Reply.lines("OK");
	}
}
