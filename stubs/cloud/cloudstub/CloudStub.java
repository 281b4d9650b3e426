// Stand-in for the app's cloud server at update.example, which can't be had here.
// Started with a port and a data folder: GET /api?action=NAME answers with the folder's NAME.json,
// any other path is served as the file at that path in the folder (the update apk); else 404.
// Runs reach it through the JVM's proxy settings, so it takes absolute request URIs.
package cloudstub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CloudStub {
	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String query = uri.getRawQuery();
			File file = "/api".equals(uri.getPath()) && query != null && query.startsWith("action=")
					? new File(dir, URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) + ".json")
					: new File(dir, uri.getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("cloud stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data in " + args[1]);
	}
}
