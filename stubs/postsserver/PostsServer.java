/*
 * Stand-in for the posts server, which can't be had here. Serves the category and posts of
 * stubs/posts.json, a page at a time, to clients sending Constants' Basic credentials.
 * posts.example reaches it through stubs/hosts. Run from the project folder.
 */
package postsserver;

import com.calteno.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class PostsServer {

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Listens on 127.0.0.1:80, unless a server already does. */
	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", PostsServer::handle);
		server.start();
	}

	public static void handle(HttpExchange exchange) throws IOException {
		String credentials = Constants.USERNAME + ":" + Constants.PASSWORD;
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		int page = Integer.parseInt(query.get("page"));
		int count = Integer.parseInt(query.get("count"));

		JsonObject data;
		try (FileReader reader = new FileReader("stubs/posts.json", StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		JsonArray allPosts = data.getAsJsonArray("posts");
		JsonObject category = new JsonObject();
		category.add("id", data.get("id"));
		category.add("title", data.get("title"));
		category.addProperty("post_count", allPosts.size());
		JsonArray posts = new JsonArray();
		for (int i = Math.max(0, (page - 1) * count); i < Math.min(page * count, allPosts.size()); i++) {
			posts.add(allPosts.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.add("category", category);
		reply.add("posts", posts);

		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = acceptEncoding != null && acceptEncoding.contains("gzip");
		if (gzip) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		if (gzip) {
			out = new GZIPOutputStream(out);
		}
		out.write(body);
		out.close();
	}
}
