/*
 * Stand-in for the design pack store's server: serves the package list (packages.json) and the
 * icons from the files of a folder (default stubs/store) over HTTP on localhost.
 * Start: java stubs/standin/StoreServer.java [port, default 8080] [folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StoreServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				boolean found = file.isFile();
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
				exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "image/png");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/store");
		start(port, folder);
		System.out.println("Store stand-in on http://localhost:" + port + "/packages.json serving " + folder);
	}
}
