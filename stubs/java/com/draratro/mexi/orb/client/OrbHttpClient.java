// Stand-in for part of the remote camera's SDK (com.draratro.mexi.orb.client), which no registry serves: the client over HTTP: each
// request is POSTed to the service's URL (the camera's action-list URL and the service name), one after another
// in the order they were made, away from the caller's thread; each reply is handed to the callbacks on the main
// thread, where the app's callbacks touch its screens.
package com.draratro.mexi.orb.client;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrbHttpClient extends OrbAbstractClient {
	private final String url;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public OrbHttpClient(String url) {
		this.url = url;
		requests.allowCoreThreadTimeOut(true);
	}

	@Override
	protected String send(String request, int timeoutMillis) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			reply.write(buffer, 0, n);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	@Override
	protected void execute(Runnable request) {
		requests.execute(request);
	}

	@Override
	protected void deliver(Runnable reply) {
		main.post(reply);
	}
}
