/*
 * Stand-in for the game's server, which is not part of this project: the sign-in, token refresh and
 * order check that Ivasion asks of it, on 127.0.0.1 and a free port. A sign-in code is good when the
 * SDK stand-in (Matrix) gave it out; an order is paid only when a test's own call marked it paid.
 */
package stubs;

import com.qihoopay.insdk.matrix.Matrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GameServer {

	private final HttpServer server;
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private final AtomicInteger refreshes = new AtomicInteger();
	private volatile int expiresIn = 3600;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qihoogetuser/", e -> answer(e, getUser(params(e).get("code"))));
		server.createContext("/qihoorefreshuser/", e -> answer(e, refreshUser(params(e).get("refresh_token"))));
		server.createContext("/qihoocheck/", e -> answer(e, "{\"qihoocheck\":"
				+ (paidOrders.contains(params(e).get("order_sn")) ? 1 : 0) + "}"));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void markPaid(String order) {
		paidOrders.add(order);
	}

	public void expireTokensIn(int seconds) {
		expiresIn = seconds;
	}

	public int refreshes() {
		return refreshes.get();
	}

	public void stop() {
		server.stop(0);
	}

	private String getUser(String code) {
		String name = Matrix.accountOfCode(code);
		if (name == null) {
			return "{\"qihoogetuser\":0}";
		}
		String id = Integer.toString(name.hashCode() & 0x7fffffff);
		return "{\"qihoogetuser\":1,\"user\":{\"name\":" + JSONObject.quote(name) + ",\"id\":\"" + id
				+ "\"}," + tokens(name) + "}";
	}

	private String refreshUser(String refreshToken) {
		refreshes.incrementAndGet();
		String name = refreshToken == null ? null : refreshTokens.remove(refreshToken);
		return name == null ? "{\"qihoorefreshuser\":0}" : "{\"qihoorefreshuser\":1," + tokens(name) + "}";
	}

	private String tokens(String name) {
		String refreshToken = UUID.randomUUID().toString();
		refreshTokens.put(refreshToken, name);
		return "\"access_token\":\"" + UUID.randomUUID() + "\",\"refresh_token\":\"" + refreshToken
				+ "\",\"expires_in\":" + expiresIn;
	}

	private static Map<String, String> params(HttpExchange e) throws IOException {
		String query = e.getRequestURI().getRawQuery();
		String body = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange e, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		e.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}
}
