// Stand-in for the door system's notification server (not to be had): HTTP on loopback keeping the push tokens registered per account.
package notificationserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationServer {
    /** account -> (push kind such as "fcm" -> token). */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public NotificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notification/v1/register", ex -> reply(ex, register(read(ex))));
        server.createContext("/notification/v1/unregister", ex -> reply(ex, unregister(read(ex))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Body: {"account", "token": {kind: token}, ...}. */
    private boolean register(JsonObject body) {
        Map<String, String> kinds = tokens.computeIfAbsent(body.get("account").getAsString(), k -> new ConcurrentHashMap<>());
        body.getAsJsonObject("token").entrySet().forEach(e -> kinds.put(e.getKey(), e.getValue().getAsString()));
        return true;
    }

    /** Body: {"account", "uuid": token, "deviceKey"}; removes the token if the account holds it. */
    private boolean unregister(JsonObject body) {
        Map<String, String> kinds = tokens.get(body.get("account").getAsString());
        if (kinds != null) {
            kinds.values().remove(body.get("uuid").getAsString());
        }
        return true;
    }

    private static JsonObject read(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void reply(HttpExchange ex, boolean ok) throws IOException {
        byte[] out = ("{\"reason\":\"" + (ok ? "Success" : "Failure") + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
