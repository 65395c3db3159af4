// Stand-in for the public game tracker that LuxTracker registers with (host.php, host_remove.php,
// list.php), which can't be had here. The game reaches it through the JVM's proxy settings:
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Start it with: java -cp target/classes
// TrackerStandIn PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerStandIn {
    /** The hosted games, by the address they registered from. */
    private final Map<String, String> hosts = new LinkedHashMap<>();
    final HttpServer server;

    public TrackerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lux/host.php", exchange -> {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            Map<String, String> query = query(exchange);
            synchronized (hosts) {
                hosts.put(address, "<host><ip>" + address + "</ip><name>" + query.get("name") + "</name><message>"
                        + query.get("message") + "</message></host>");
            }
            answer(exchange, "<ip>" + address + "</ip>");
        });
        server.createContext("/lux/host_remove.php", exchange -> {
            synchronized (hosts) {
                hosts.remove(exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            answer(exchange, "removed");
        });
        server.createContext("/lux/list.php", exchange -> {
            synchronized (hosts) {
                answer(exchange, String.join("\n", hosts.values()));
            }
        });
        server.start();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new TrackerStandIn(port);
        System.out.println("Tracker stand-in serving on 127.0.0.1 port " + port);
    }
}
