// Stand-in for the cloud API server (not available): a loopback HTTP server answering the app's cloud endpoints from its own state.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accounts with passwords, each bound to a SIP server (kamailio) and an indoor account of a group;
 * the tokens it issued, the mute settings, log agreements and push registrations it was given,
 * the accounts unbound and the version that the run sets. Answers {"code", "dataEntity"}; every call but getToken needs
 * an issued token in the "token" header.
 */
public class CloudApiServer {
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** account -> {kamailio, indoorAccount}; a null indoor account means no group. */
    public final Map<String, String[]> bindings = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Map<String, JsonObject> muteSettings = new ConcurrentHashMap<>();
    public final Map<String, Integer> agreements = new ConcurrentHashMap<>();
    /** account -> the push registration body it was given. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    public final List<String> unbound = new CopyOnWriteArrayList<>();
    public volatile JsonObject version;
    public final Gson gson = new Gson();
    public HttpServer server;

    /** Starts on a free loopback port and returns the base URL to give the app. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new account starts with do-not-disturb off and no times. */
    public void addAccount(String account, String password, String kamailio, String indoorAccount) {
        passwords.put(account, password);
        JsonObject mute = new JsonObject();
        mute.addProperty("account", account);
        mute.addProperty("muteNotiEnable", "0");
        mute.addProperty("muteStartTime", "");
        mute.addProperty("muteEndTime", "");
        muteSettings.put(account, mute);
        if (kamailio != null) bindings.put(account, new String[]{kamailio, indoorAccount});
    }

    public void setVersion(String name, String buildNo, String releaseNote, boolean forceUpgrade) {
        JsonObject v = new JsonObject();
        v.addProperty("version", name);
        v.addProperty("buildNo", buildNo);
        v.addProperty("releaseNote", releaseNote);
        v.addProperty("forceUpgrade", forceUpgrade);
        version = v;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        String account = request.has("account") ? request.get("account").getAsString() : "";
        String code = "10000";
        Object data = null;
        if (path.equals("api/getToken")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            data = token;
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("token")))) {
            code = "401";
        } else if (path.equals("router/getKamailioNew")) {
            String[] binding = bindings.get(account);
            if (!passwords.containsKey(account)) code = "11030";
            else if (!passwords.get(account).equals(request.get("password").getAsString())) code = "11040";
            else if (binding == null) code = "20000";
            else if (binding[1] == null) code = "30000";
            else {
                Map<String, String> entity = new HashMap<>();
                entity.put("indoorAccount", binding[1]);
                entity.put("kamailio", binding[0]);
                data = gson.toJson(entity);
            }
        } else if (path.equals("api/checkAppVersion")) {
            if (version == null) code = "20000";
            else data = version.toString();
        } else if (path.equals("api/setMuteNotiInfo")) {
            muteSettings.put(account, request);
        } else if (path.equals("api/getMuteNotiInfo")) {
            if (muteSettings.containsKey(account)) data = muteSettings.get(account).toString();
            else code = "20000";
        } else if (path.equals("api/addLogAgreement")) {
            agreements.put(account, request.get("agreement").getAsInt());
        } else if (path.equals("api/register")) {
            registrations.put(account, request);
        } else if (path.equals("router/unbind")) {
            registrations.remove(account);
            unbound.add(account);
        } else {
            code = "404";
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        if (data != null) answer.put("dataEntity", data);
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
