/*
 * Host helper for the stand-in servers (stubs/, see README): one HTTP server on 127.0.0.1:80, the
 * address stubs/hosts gives feed.example and ads.example, on which the feed server's replacement
 * and the ad server's stand-in register their paths.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StubServer {
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts both stand-ins, serving the files under dataDir (stubs/data); once per process. */
    public static synchronized void start(File dataDir) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            FeedServer.register(server, new File(dataDir, "feed"));
            AdServer.register(server, new File(dataDir, "ads"));
            server.start();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the named file, or 404 when the data folder has none. */
    static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    static String imageType(String name) {
        return name.endsWith(".png") ? "image/png" : "image/jpeg";
    }
}
