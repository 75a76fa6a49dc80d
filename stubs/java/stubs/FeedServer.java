/*
 * The feed server's replacement (stubs/, see README). It serves the three plain-text feeds,
 * /app/{news,morning,graph}/NAME.php (query ignored), from data/feed/NAME.txt, and the images
 * they name, /img/FILE, from data/feed/img/FILE.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

final class FeedServer {
    private FeedServer() {
    }

    static void register(HttpServer server, File dir) {
        server.createContext("/app/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName().replace(".php", ".txt");
            StubServer.sendFile(exchange, new File(dir, name), "text/plain; charset=UTF-8");
        });
        server.createContext("/img/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            StubServer.sendFile(exchange, new File(dir, "img/" + name), StubServer.imageType(name));
        });
    }
}
