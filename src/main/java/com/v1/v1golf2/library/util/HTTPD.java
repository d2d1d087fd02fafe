package com.v1.v1golf2.library.util;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's small HTTP server: NanoHTTPD 2.1.1, whose nested Method and Response (with
 * Response.Status) subclasses see as their own. Subclasses override serve(uri, method, headers,
 * parms, files).
 */
public class HTTPD extends NanoHTTPD {

	public HTTPD(int port) {
		super(port);
	}
}
