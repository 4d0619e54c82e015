/*
 * Stand-in for the token server HttpRequestAsyncTask posts to
 * (https://api.movieapp.example:8080/AuthServers/AuthenticationServers/obtainVerification); the
 * test JVM points api.movieapp.example at 127.0.0.1 with stubs/hosts, and it speaks TLS with the
 * JVM's default key store, a key for api.movieapp.example that the build makes and that the test
 * JVM also trusts. The token server is a licence server that can't be had here, so it refuses:
 * every request is answered {"valid": false, "result": <why>}, and no token is handed out.
 */
package cn.belrafen.cinema.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenServer {

	private HttpsServer mServer;
	private AtomicInteger mRequests = new AtomicInteger();

	public void start() throws IOException {
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		try {
			mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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
		exchange.getRequestBody().readAllBytes();
		JSONObject json = new JSONObject();
		try {
			json.put("result", "the token server refuses: no token can be had here");
			json.put("valid", false);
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
