/*
 * Runs a small JDK HTTP server on the loopback address so tests can see exactly what a client
 * sent. Each incoming request is copied into a Request and appended to requests before the reply
 * is written. The reply takes its status, body and headers from code, answer and answerHeaders,
 * which a test may change between calls. url builds addresses for the bound port, and stop frees
 * it.
 */
package com.elrevo.lib.resources;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP server on 127.0.0.1 (a free port) that records each request and gives the
 * answer set in its fields.
 */
public class Recorder {
	public static class Request {
		public String method, uri, body;
		public Headers headers;
	}

	/**
	 * Copy-on-write because the server thread appends while the test thread reads.
	 */
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/**
	 * Volatile so that a value the test sets is seen by the handler thread on the next request.
	 */
	public volatile int code = 200;
	public volatile String answer = "{\"status\":true}";
	public final Headers answerHeaders = new Headers();
	private final HttpServer server;

	public Recorder() throws IOException {
		// Port 0 lets the system choose a free port, and the backlog of 0 asks for the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public Request last() {
		// Throws if no request has arrived yet.
		return requests.get(requests.size() - 1);
	}

	public void stop() {
		server.stop(0);
	}

	/** A URL on a port where nothing listens. */
	public static String closedUrl(String path) throws IOException {
		// The socket takes a free port and is closed on return, so nothing listens there
		// afterwards unless another process takes the port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}
	}

	/** Reads the stream to its end, closes it and gives its text. */
	public static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.uri = exchange.getRequestURI().toString();
		request.headers = exchange.getRequestHeaders();
		// The body is read in full before the reply, so the whole upload is recorded.
		request.body = read(exchange.getRequestBody());
		requests.add(request);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().putAll(answerHeaders);
		// To HttpServer a length of -1 means no body, while 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
