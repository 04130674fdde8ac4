/*
 * Part of the stand-ins for the DVR and the cloud service: a small HTTP/1.1 server on 127.0.0.1,
 * one request per connection, that writes header names exactly as given (Set-Cookie).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves HTTP on the loopback address for subclasses that implement serve: a daemon thread accepts
 * connections and hands each to its own thread, which reads one request, lower-cases header names,
 * merges query and url-encoded body fields into params, and writes the Response back with its
 * headers in insertion order, then Content-Length and Connection: close. Port 0 lets the system
 * pick a free port, which getPort reports.
 */
public abstract class MiniHttpServer implements Runnable {
	private final ServerSocket server;

	protected MiniHttpServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(() -> handle(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	protected abstract Response serve(Request request) throws IOException;

	private void handle(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Request request = new Request();
			request.method = requestLine[0];
			String target = requestLine[1];
			int q = target.indexOf('?');
			request.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0)
				parseForm(target.substring(q + 1), request.params);
			String line;
			while (!(line = readLine(in)).isEmpty()) {
				int colon = line.indexOf(':');
				request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(request.headers.getOrDefault("content-length", "0")));
			if (request.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			Response response = serve(request);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + (response.status < 400 ? " OK" : " Error") + "\r\n");
			for (Map.Entry<String, String> h : response.headers.entrySet())
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(response.body);
			out.flush();
		} catch (Exception e) {
			System.err.println(getClass().getSimpleName() + ": " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, List<String>> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	public static class Request {
		public String method, path;
		public final Map<String, List<String>> params = new HashMap<>();
		public final Map<String, String> headers = new HashMap<>();

		public String param(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}

		/** The value of cookie name, or null. */
		public String cookie(String name) {
			for (String part : headers.getOrDefault("cookie", "").split(";")) {
				String p = part.trim();
				if (p.startsWith(name + "="))
					return p.substring(name.length() + 1);
			}
			return null;
		}
	}

	public static class Response {
		public final int status;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Response(int status, byte[] body, String contentType) {
			this.status = status;
			this.body = body;
			headers.put("Content-Type", contentType);
		}

		public static Response text(int status, String text) {
			return new Response(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}

		public static Response json(int status, String json) {
			return new Response(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}
}
