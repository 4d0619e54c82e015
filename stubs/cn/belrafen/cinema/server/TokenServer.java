/*
 * Stand-in for the token server HttpRequestAsyncTask posts to
 * (http://api.movieapp.example:8080/AuthServers/AuthenticationServers/obtainVerification); the
 * test JVM points api.movieapp.example at 127.0.0.1 with stubs/hosts. For a form with a contentId
 * it answers {"result": <a service token for that content id>, "valid": true}, the token in the
 * Wasabi stand-in's format (com.quasaza.wasabi.drm.Engine); without one, {"valid": false}.
 */
package cn.belrafen.cinema.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenServer {

	/** How long, in minutes, the licenses its tokens grant stay valid. */
	public static final int TOKEN_MINUTES = 24 * 60;

	private HttpServer mServer;
	private AtomicInteger mRequests = new AtomicInteger();

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		mServer.createContext("/AuthServers/AuthenticationServers/obtainVerification",
				new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						answer(exchange);
					}
				});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** How many token requests it has answered. */
	public int getRequestCount() {
		return mRequests.get();
	}

	private void answer(HttpExchange exchange) throws IOException {
		mRequests.incrementAndGet();
		String contentId = null;
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2 && pair[0].equals("contentId")) {
				contentId = URLDecoder.decode(pair[1], "UTF-8");
			}
		}
		JSONObject json = new JSONObject();
		try {
			if (contentId != null && contentId.length() > 0) {
				json.put("result", "wasabi-token:" + TOKEN_MINUTES + ":" + contentId);
				json.put("valid", true);
			} else {
				json.put("result", "no contentId in the request");
				json.put("valid", false);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
