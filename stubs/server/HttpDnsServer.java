// Stand-in for the HttpDNS server that MSDKDnsResolver asks at fixed addresses, which can't be had here.
// An HTTP server on loopback answering GET /d?dn=...&clientip=1&ttl=1&id=1; the standard http.proxyHost
// and http.proxyPort system properties point the resolver's requests at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class HttpDnsServer {
    public static final int TTL = 120;
    // the key of the built-in id 1, which the resolver uses unless it is a cooperator
    private static final String KEY = "YOUR_KEY";
    public final AtomicInteger requests = new AtomicInteger();
    private final Map<String, List<String>> zone;
    private final HttpServer server;

    /** zone: a name to its IPv4 addresses; other names are looked up on this machine. */
    public HttpDnsServer(Map<String, List<String>> zone) throws IOException {
        this.zone = zone;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/d", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        if (!"1".equals(query.get("id"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String domain = new String(des(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(query.get("dn"))),
                StandardCharsets.UTF_8);
        String ips = String.join(";", lookup(domain));
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        String line = ips + "|" + client + "," + TTL;
        byte[] body = HexFormat.of().formatHex(des(Cipher.ENCRYPT_MODE, line.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String> lookup(String domain) {
        if (zone.containsKey(domain)) {
            return zone.get(domain);
        }
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException ex) {
            // a name that can't be resolved gets no address
        }
        return ips;
    }

    private static byte[] des(int mode, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }
}
