// Stand-in for the Lucky Day backend (the lottery server can't be had): a plain in-memory server,
// seeded at start (Store.java holds the state, the seed, the rules and each path's JSON answer).
// The app keeps its URLs (several placeholder hosts); the JVM's http.proxyHost/Port and
// https.proxyHost/Port send them here as to a proxy, so it answers by path only.
// - HTTP: the JDK's HTTP server on 127.0.0.1:http.proxyPort; requests come with absolute URIs.
// - HTTPS: 127.0.0.1:https.proxyPort answers the JVM's "CONNECT host:443" with 200 and tunnels
//   the bytes to an HTTPS server (same answers) on an ephemeral loopback port. Its key is the
//   build-time keystore named by javax.net.ssl.trustStore (PKCS12, password "changeit"), which is
//   also the app's trust store.
// - Session: user/login, user/regist and user/mbLogin set "session=<token>"; later calls send it
//   back in their cookie header.
// - Claim password of a won record: the winner shows the record (NO.<id> on the Gift screen) at
//   its business, whose staff give the business's redeem code followed by the record id (seeded
//   codes: business 1 "8801", 2 "8802", 3 "8803"; so record 1, a prize of business 1, is "88011").
// - Any other GET path (logos, prize pictures, ad images) answers a small solid-colour PNG.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
	private static final char[] KEY_PASSWORD = "changeit".toCharArray();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static Store sStore = new Store();

	private Backend() {
	}

	/**
	 * Starts serving on the JVM's proxy ports; later calls do nothing. Each Robolectric sandbox loads its own copy of
	 * this class, so the copy serving is named JVM-wide (system properties): another copy stops it and takes the ports.
	 */
	public static synchronized void start() {
		if (System.getProperties().get("backend.owner") == Backend.class) {
			return;
		}
		if (System.getProperties().get("backend.stop") instanceof Runnable) {
			((Runnable) System.getProperties().get("backend.stop")).run();
		}
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("http.proxyPort")), 0);
			http.createContext("/", Backend::handle);
			daemonStart(http);
			Runnable stop = () -> http.stop(0);
			Integer tunnelPort = Integer.getInteger("https.proxyPort");
			String keyStore = System.getProperty("javax.net.ssl.trustStore");
			if (tunnelPort != null && keyStore != null) {
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
				https.createContext("/", Backend::handle);
				daemonStart(https);
				ServerSocket tunnels = new ServerSocket(tunnelPort, 50, loopback);
				daemon(() -> acceptTunnels(tunnels, https.getAddress().getPort()));
				stop = () -> {
					http.stop(0);
					https.stop(0);
					try {
						tunnels.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}
			System.getProperties().put("backend.stop", stop);
			System.getProperties().put("backend.owner", Backend.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Back to the seeded state; open sessions are dropped. */
	public static synchronized void reset() {
		sStore = new Store();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, List<String>> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Store.Call call = new Store.Call(path, params, session(exchange.getRequestHeaders().get("Cookie")));
			Object answer;
			synchronized (Backend.class) {
				answer = sStore.answer(call);
			}
			if (call.newToken != null) {
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + call.newToken + "; Path=/");
			}
			if (answer instanceof Map) {
				send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (answer != null) {
				send(exchange, 200, "text/plain; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod())) {
				send(exchange, 200, "image/png", png(path));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** "&k=v&k2=v2" (as sent: not URL-encoded, may start with '&'); a name may come more than once. */
	private static Map<String, List<String>> form(String text) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					params.computeIfAbsent(eq < 0 ? pair : pair.substring(0, eq), k -> new ArrayList<>())
							.add(eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
		}
		return params;
	}

	private static String session(List<String> cookieHeaders) {
		String token = null;
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String cookie : header.split("[;,]")) {
					if (cookie.trim().startsWith("session=")) {
						token = cookie.trim().substring("session=".length());
					}
				}
			}
		}
		return token;
	}

	/** A 64x64 PNG of one colour, taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static SSLContext sslContext(String keyStorePath) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStorePath)) {
			keyStore.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Each connection: read the CONNECT request, answer 200, then pipe bytes both ways to the HTTPS server. */
	private static void acceptTunnels(ServerSocket tunnels, int httpsPort) {
		while (true) {
			try {
				Socket client = tunnels.accept();
				daemon(() -> tunnel(client, httpsPort));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private static void tunnel(Socket client, int httpsPort) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			int b;
			while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			client.getOutputStream().flush();
			daemon(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies from one socket to the other until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other direction closed the sockets
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "backend");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts the server from a daemon thread: its dispatcher thread inherits that, so it never keeps the JVM up. */
	private static void daemonStart(HttpServer server) {
		Thread thread = new Thread(server::start);
		thread.setDaemon(true);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
