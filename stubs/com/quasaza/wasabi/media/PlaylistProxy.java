/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the local playlist
 * proxy. start opens a small HTTP server on 127.0.0.1; each URL makeUrl gives answers with the
 * bytes of its source URL, in the given content type. With BLOCK_FOR_LICENSE_EXPLICIT a request
 * waits, at most LICENSE_WAIT_SECONDS, until unblockForLicense.
 */
package com.quasaza.wasabi.media;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.jni.ErrorCodeHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class PlaylistProxy
{
    public enum Flags
    {
	BLOCK_FOR_LICENSE_EXPLICIT,
    }

    public enum MediaSourceType
    {
	SINGLE_FILE,
	HLS,
    }

    public static class MediaSourceParams
    {
	public String sourceContentType;
    }

    private static final int LICENSE_WAIT_SECONDS = 10;

    private CountDownLatch license;

    private List<String[]> sources = new CopyOnWriteArrayList<String[]>();

    private HttpServer server;

    private ExecutorService executor;

    public PlaylistProxy()
    {
	this(EnumSet.noneOf(Flags.class));
    }

    public PlaylistProxy(EnumSet<Flags> flags)
    {
	license = new CountDownLatch(flags.contains(Flags.BLOCK_FOR_LICENSE_EXPLICIT) ? 1 : 0);
    }

    public synchronized void start()
	throws ErrorCodeException
    {
	try
	{
	    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	}
	catch (IOException ex)
	{
	    ErrorCodeException.checkResult(ErrorCodeHelper.IO_FAILURE);
	}
	executor = Executors.newCachedThreadPool();
	server.setExecutor(executor);
	server.createContext("/", new HttpHandler()
	{
	    public void handle(HttpExchange exchange)
		throws IOException
	    {
		serve(exchange);
	    }
	});
	server.start();
    }

    public synchronized void stop()
	throws ErrorCodeException
    {
	if (server != null)
	{
	    server.stop(0);
	    executor.shutdownNow();
	    server = null;
	}
    }

    /**
     * A URL on the proxy for the source; throws before start.
     */
    public synchronized String makeUrl(String url, MediaSourceType type, MediaSourceParams params)
	throws ErrorCodeException
    {
	if (server == null)
	    ErrorCodeException.checkResult(ErrorCodeHelper.PROXY_NOT_STARTED);
	sources.add(new String[] { url, params == null ? null : params.sourceContentType });
	return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + (sources.size() - 1)
	    + (type == MediaSourceType.HLS ? "/index.m3u8" : "/media");
    }

    public void unblockForLicense()
	throws ErrorCodeException
    {
	license.countDown();
    }

    private void serve(HttpExchange exchange)
	throws IOException
    {
	try
	{
	    String[] source = sources.get(Integer.parseInt(exchange.getRequestURI().getPath().split("/")[1]));
	    if (!license.await(LICENSE_WAIT_SECONDS, TimeUnit.SECONDS))
	    {
		exchange.sendResponseHeaders(403, -1);
		return;
	    }
	    byte[] body;
	    try (InputStream in = new URL(source[0]).openStream())
	    {
		body = in.readAllBytes();
	    }
	    if (source[1] != null)
		exchange.getResponseHeaders().set("Content-Type", source[1]);
	    exchange.sendResponseHeaders(200, body.length);
	    try (OutputStream out = exchange.getResponseBody())
	    {
		out.write(body);
	    }
	}
	catch (IOException | RuntimeException | InterruptedException ex)
	{
	    exchange.sendResponseHeaders(404, -1);
	}
	finally
	{
	    exchange.close();
	}
    }
}
