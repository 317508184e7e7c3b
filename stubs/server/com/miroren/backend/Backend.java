package com.miroren.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (test side): one in-memory server on 127.0.0.1:81 (api and www
 * hosts) and 127.0.0.1:80 (media, audio and share hosts), routing by path whatever the host.
 * Replies use the app's envelope {"state":200,"msg":"","data":...}. stubs/hosts maps the code's
 * host names here.
 */
public class Backend {

	/** Answers one call; returns the envelope's data, or a {@link Raw} reply. */
	public interface Route {
		Object handle(Call call) throws Fail;
	}

	/** A failed call: the envelope gets this state and message. */
	public static class Fail extends Exception {
		final int state;

		public Fail(int state, String msg) {
			super(msg);
			this.state = state;
		}
	}

	/** A reply sent as it is, outside the envelope. */
	public static class Raw {
		final byte[] body;
		final String type;

		public Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static Backend sInstance;

	public final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final HttpServer[] servers = new HttpServer[2];

	private Backend(Store store) {
		this.store = store;
		UserRoutes.register(this);
		MediaRoutes.register(this);
		AnnounceRoutes.register(this);
		RoadRoutes.register(this);
		FaqRoutes.register(this);
		ChatRoutes.register(this);
		DiscoverRoutes.register(this);
		AccidentRoutes.register(this);
		LifeRoutes.register(this);
		MyRoutes.register(this);
		MerchantRoutes.register(this);
	}

	/**
	 * Starts the stand-in, with a fresh store seeded from stubs/server/seed.json the first time. A
	 * second Robolectric sandbox loads these classes again: the instance of the other class loader
	 * then gives up the ports first (JVM-wide handle in the system properties), and takes them back
	 * when its own tests call start again.
	 */
	public static synchronized Backend start() {
		if (sInstance == null) {
			sInstance = new Backend(Store.seeded());
		}
		if (sInstance.servers[0] == null) {
			Object holder = System.getProperties().get(PORTS_HOLDER);
			if (holder instanceof Runnable) {
				((Runnable) holder).run();
			}
			try {
				sInstance.listen(0, 81);
				sInstance.listen(1, 80);
				ChatServer.start(sInstance.store);
				MediaTls.start();
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in cannot listen", e);
			}
			final Backend holding = sInstance;
			System.getProperties().put(PORTS_HOLDER, (Runnable) holding::release);
		}
		return sInstance;
	}

	private static final String PORTS_HOLDER = "backend.stand-in.ports";

	/** Frees the ports (asked by the stand-in of another class loader). */
	private synchronized void release() {
		for (int i = 0; i < servers.length; i++) {
			if (servers[i] != null) {
				servers[i].stop(0);
				servers[i] = null;
			}
		}
		ChatServer.stop();
	}

	private void listen(int slot, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		servers[slot] = server;
	}

	/** An account as register makes it, unless the name has one (for tests that start signed in). */
	public JsonObject addUser(String name, String password) {
		synchronized (store) {
			java.util.List<JsonObject> same = store.where("users", "userName", name);
			return same.isEmpty() ? UserRoutes.create(store, name, password, "", "") : same.get(0);
		}
	}

	/** Registers a route under its path without /v32 or /v31, e.g. "User/login". */
	public void route(String path, Route route) {
		if (routes.put(key(path), route) != null) {
			throw new IllegalStateException("route registered twice: " + path);
		}
	}

	static String key(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		p = p.replaceFirst("^/+", "").replaceFirst("^v3[12]/", "").replaceAll("/+$", "");
		return p;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange, store);
		Route route = routes.get(key(exchange.getRequestURI().getPath()));
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (route == null) {
			status = 404;
			body = envelope(404, "no such path: " + exchange.getRequestURI().getPath(), null);
		} else {
			try {
				Object data;
				synchronized (store) {
					data = route.handle(call);
				}
				if (data instanceof Raw) {
					body = ((Raw) data).body;
					type = ((Raw) data).type;
				} else {
					body = envelope(200, "", data);
				}
			} catch (Fail fail) {
				body = envelope(fail.state, fail.getMessage(), null);
			} catch (RuntimeException e) {
				status = 500;
				body = envelope(500, String.valueOf(e), null);
			}
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] envelope(int state, String msg, Object data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("state", state);
		reply.addProperty("msg", msg);
		reply.add("data", GSON.toJsonTree(data));
		return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
	}

	/** Text made safe inside an HTML page. */
	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
