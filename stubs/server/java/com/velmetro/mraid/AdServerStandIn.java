package com.velmetro.mraid;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the ad network's server, which cannot be had (test classpath only). A plain HTTP
 * server on 127.0.0.1 at a free port. Ad requests (the paths pointUrlsAt gives each Url.UrlKey)
 * are answered with the body a test or a try handed it through handAd, or with no ad ("{}");
 * any other path with what hand() gave it, or an empty 200. Every request is recorded.
 */
public final class AdServerStandIn implements HttpHandler {

	/** The answer when no ad is handed: a response without a type. */
	public static final String NO_AD = "{}";

	/** One request as the stand-in received it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String path, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.path = path;
			this.headers = headers;
			this.body = body;
		}
	}

	private static final String AD_PATH = "/ad/";

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
	private final Map<String, String> types = new HashMap<String, String>();
	private String ad = NO_AD;

	public AdServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address of a path on the stand-in, e.g. url("/click"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Points every Url.UrlKey of the library at the stand-in (the setting Url reads). */
	public void pointUrlsAt(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Url.PREFS, Context.MODE_PRIVATE).edit();
		for (Url.UrlKey key : Url.UrlKey.values()) {
			editor.putString(key.name(), url(AD_PATH + key.name()));
		}
		editor.commit();
	}

	/** The answer to every ad request from now on; NO_AD for none. */
	public synchronized void handAd(String json) {
		ad = json;
	}

	/** The answer to one other path. */
	public synchronized void hand(String path, String contentType, byte[] body) {
		bodies.put(path, body);
		types.put(path, contentType);
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Waits up to timeoutMs for a request whose path starts with the prefix; null if none came. */
	public Request await(String pathPrefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (this) {
			while (true) {
				for (Request request : requests) {
					if (request.path.startsWith(pathPrefix)) {
						return request;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				wait(left);
			}
		}
	}

	public void close() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			received.write(buffer, 0, n);
		}
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		String type;
		synchronized (this) {
			requests.add(new Request(exchange.getRequestMethod(), path,
					new HashMap<String, List<String>>(exchange.getRequestHeaders()),
					new String(received.toByteArray(), StandardCharsets.UTF_8)));
			if (path.startsWith(AD_PATH)) {
				answer = ad.getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (bodies.containsKey(path)) {
				answer = bodies.get(path);
				type = types.get(path);
			} else {
				answer = new byte[0];
				type = "text/plain";
			}
			notifyAll();
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
