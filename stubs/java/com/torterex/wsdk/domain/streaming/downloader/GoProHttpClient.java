// Stand-in for the action-camera SDK's HTTP client factory: an Apache client for the camera's port,
// with short timeouts so a camera that stops answering ends a request instead of hanging it.
package com.torterex.wsdk.domain.streaming.downloader;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
final class GoProHttpClient {

	private static final int TIMEOUT_MILLIS = 5000;

	private GoProHttpClient() {
	}

	static DefaultHttpClient newInstance(int port) {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", port, PlainSocketFactory.getSocketFactory()));
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		return new DefaultHttpClient(new BasicClientConnectionManager(schemes), params);
	}
}
