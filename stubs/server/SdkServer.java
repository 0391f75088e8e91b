// Stand-in for the game SDK's server, a game's server that is not rebuilt here: on loopback it answers the
// pay-order request (POST /order) and the event request (POST /event) in the format that DcHttp.handleResponse
// reads, and keeps the events it received in events.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkServer {
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger orders = new AtomicInteger();
    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/order", exchange -> answer(exchange, order(form(exchange))));
        server.createContext("/event", exchange -> {
            events.add(form(exchange));
            answer(exchange, Map.of("code", 0));
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> order(Map<String, String> form) {
        String price = form.get("price");
        if (form.getOrDefault("productId", "").isEmpty()) {
            return Map.of("code", 1, "msg", "the order has no productId");
        }
        if (price == null || !(Double.parseDouble(price) > 0)) {
            return Map.of("code", 1, "msg", "the order's price must be above 0");
        }
        String orderNo = String.format("DC%08d", orders.incrementAndGet());
        return Map.of("code", 0, "data", Map.of("orderNo", orderNo, "cpBill", form.getOrDefault("cpBill", "")));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
