// Stand-in for the app's backend (not available): a small HTTP server on loopback. Its data is held in memory,
// read at start from a JSON file; image files are served from a folder under /storage/. API calls are POSTs of
// JSON to /h/<call>, answered {"ok":true,"data":...} or {"ok":false,"message":...}.
package com.v.zy.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {
	private final HttpServer server;
	private final File imageDir;
	final JsonObject data;

	/** port 0 takes a free one. */
	public StubServer(int port, File dataFile, File imageDir) throws IOException {
		this.imageDir = imageDir;
		this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/storage/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		server.createContext("/h/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveCall(exchange);
			}
		});
	}

	/** The data, with what the calls stored in it; read it while holding the server's lock. */
	public JsonObject getData() {
		return data;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL the app is pointed at, ending in "/". */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(imageDir, exchange.getRequestURI().getPath().substring("/storage/".length()));
		boolean inside = file.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private void serveCall(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring("/h/".length());
		JsonObject answer = new JsonObject();
		try {
			JsonObject args = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			JsonElement result;
			synchronized (this) {
				result = Calls.answer(this, call, args);
			}
			answer.addProperty("ok", true);
			answer.add("data", result);
		} catch (RuntimeException e) {
			answer.addProperty("ok", false);
			answer.addProperty("message", e.getMessage() != null ? e.getMessage() : e.toString());
		}
		send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** java com.v.zy.server.StubServer port data.json imageFolder */
	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		server.start();
		System.out.println("stub server at " + server.getUrl());
	}
}
