/*
 * The ad server's stand-in (stubs/, see README). It answers the SDK's banner request
 * (/bservers/.../SITE=NAME/...) with the ads in data/ads/NAME.txt, impressions (/impcnt/...) with
 * 200, counting them, and serves the banners' images, /ads/FILE, from data/ads/FILE.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {
    /** The paths of the impressions received, oldest first. */
    public static final List<String> impressions = new CopyOnWriteArrayList<>();

    private AdServer() {
    }

    static void register(HttpServer server, File dir) {
        server.createContext("/bservers/", exchange -> {
            Matcher site = Pattern.compile("/SITE=([^/]+)/").matcher(exchange.getRequestURI().getPath());
            String name = site.find() ? site.group(1) : "";
            StubServer.sendFile(exchange, new File(dir, name + ".txt"), "text/html; charset=UTF-8");
        });
        server.createContext("/impcnt/", exchange -> {
            impressions.add(exchange.getRequestURI().toString());
            StubServer.send(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/ads/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            StubServer.sendFile(exchange, new File(dir, name), StubServer.imageType(name));
        });
    }
}
