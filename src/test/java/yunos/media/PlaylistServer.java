/*
 * Serves one fixed UTF-8 playlist over HTTP on the loopback address, so tests can hand real URLs
 * to the code under test. url builds addresses on the chosen port, and fetch reads any URL back.
 * The server answers from construction until stop.
 */
package yunos.media;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A local HTTP server that answers every path with one playlist. */
public class PlaylistServer {

    private final HttpServer server;

    public PlaylistServer(String playlist) throws IOException {
        final byte[] body = playlist.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port, so several servers in one test don't clash; url
        // reads the port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length is the byte count, not the char count, so non-ASCII playlists are sent
            // whole.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** The body a URL answers with. */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void stop() {
        // Delay 0 closes at once without waiting for open exchanges.
        server.stop(0);
    }
}
