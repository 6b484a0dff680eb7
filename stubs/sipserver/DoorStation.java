// Stand-in for a door station: a peer on SipServer that rings an account and answers the app's JSON commands from its own state.
package sipserver;

import com.dpower.schneider.common.Md5Tools;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoorStation implements SipServer.Peer, SipServer.Leg {
    public final SipServer server;
    public final String user;
    /** The key a resident must send to open the door. */
    public String doorKey;
    public boolean permission = true;
    public int light;
    public int doorOpened;
    /** The last "accept" mode the app sent, or -1. */
    public int accepted = -1;
    /** The picture the camera holds when the station rings; each call keeps its own. */
    public byte[] camera = new byte[0];
    public final Map<Integer, String> functions = new LinkedHashMap<>();
    public int function;
    /** The last scene (camera side) the app asked for, or -1. */
    public int scene = -1;
    /** The calls it placed, oldest first. */
    public final List<JSONObject> history = new ArrayList<>();
    public final List<byte[]> photos = new ArrayList<>();
    /** The random of an open-door check waiting for its second round. */
    public String random;
    public SipServer.Dialog dialog;

    public DoorStation(SipServer server, String user, String password, String doorKey) {
        this.server = server;
        this.user = user;
        this.doorKey = doorKey;
        server.addAccount(user, password);
        server.register("localhost:5060", user, password, this);
    }

    /**
     * Calls the account, as a visitor's button press does, and keeps the call with the camera's
     * picture; false when the account is not registered (the call stays a missed one).
     */
    public boolean ring(String account) throws Exception {
        history.add(new JSONObject().put("id", history.size() + 1).put("f", user)
                .put("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("cs", "missed"));
        photos.add(camera);
        dialog = server.call(user, account, this);
        return dialog != null;
    }

    /** Ends its side of the current call; cause goes in the BYE's Reason header (may be null). */
    public void hangup(String cause) {
        if (dialog != null) {
            dialog.end(this, 200, cause);
        }
    }

    @Override
    public void onCall(SipServer.Dialog dialog) {
        // a monitor or callback call from the app is taken at once
        this.dialog = dialog;
        dialog.callee = this;
        dialog.answer();
    }

    /** A call the app answered is kept as a saved one, the others as missed. */
    @Override
    public void onAnswered() {
        try {
            history.get(history.size() - 1).put("cs", "saved");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnded(int code, String cause) {
    }

    @Override
    public void onMessage(String from, String body) {
        try {
            answer(from, new JSONObject(body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reply(String to, JSONObject json) {
        server.message(user, to, json.toString());
    }

    public JSONObject entry(int id, String cs) {
        for (JSONObject call : history) {
            if (call.optInt("id") == id && call.optString("cs").equals(cs)) {
                return call;
            }
        }
        return null;
    }

    public void answer(String from, JSONObject m) throws Exception {
        String c = m.optString("c");
        JSONObject r = new JSONObject().put("c", c + "a");
        switch (c) {
            case "accept":
                // 1: the app takes the call as a video preview, 0: as a talk
                accepted = m.optInt("t");
                return;
            case "t":
                reply(from, new JSONObject().put("c", "ta").put("state", new JSONObject().put("light", light).toString()));
                return;
            case "cl":
                light = 1;
                reply(from, r.put("r", "ok"));
                return;
            case "ol":
                openDoor(from, m.optString("p"), r);
                return;
            case "sc":
                scene = m.optInt("t", -1);
                reply(from, r.put("r", "ok"));
                return;
            case "cb":
                reply(from, r);
                return;
            case "gsfnl":
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> f : functions.entrySet()) {
                    list.put(new JSONObject().put("id", f.getKey()).put("n", f.getValue()));
                }
                reply(from, r.put("list", list));
                return;
            case "sf":
                boolean known = functions.containsKey(m.optInt("id"));
                function = known ? m.optInt("id") : function;
                reply(from, r.put("r", known ? "ok" : "fail"));
                return;
            case "ghl":
                sendHistory(from, m.optInt("id"), m.optString("cs"), r);
                return;
            case "ghp":
                sendPhoto(from, m.optInt("id"), m.optString("cs"));
                return;
            case "shs":
                JSONObject seen = null;
                for (JSONObject call : history) {
                    seen = call.optInt("id") == m.optInt("id") ? call.put("seen", true) : seen;
                }
                reply(from, r.put("r", seen != null ? "ok" : "fail"));
                return;
            default:
        }
    }

    /** Round one hands out a random; round two must carry the door key encrypted under it. */
    public void openDoor(String from, String p, JSONObject r) throws Exception {
        String text = null;
        if (random != null) {
            synchronized (Md5Tools.class) {
                Md5Tools.setAesRandom(random, random.length());
                text = Md5Tools.Base642AesDecode(p, p.length());
            }
        }
        JSONObject second = text == null ? null : new JSONObject(text);
        if (second != null && "ol".equals(second.optString("c"))) {
            random = null;
            boolean ok = doorKey.equals(second.optString("p"));
            doorOpened += ok ? 1 : 0;
            reply(from, r.put("r", ok ? "ok" : "authority fail"));
        } else if (!permission) {
            reply(from, r.put("r", "no permission"));
        } else {
            random = String.valueOf(1000000000L + new SecureRandom().nextInt(999999999));
            reply(from, r.put("p", random));
        }
    }

    /** Up to 10 calls of one kind below the given id (0: from the newest), newest first. */
    public void sendHistory(String from, int below, String cs, JSONObject r) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = history.size() - 1; i >= 0 && list.length() < 10; i--) {
            JSONObject call = history.get(i);
            if ((below == 0 || call.getInt("id") < below) && call.getString("cs").equals(cs)) {
                list.put(call);
            }
        }
        reply(from, r.put("cs", cs).put("list", list));
    }

    /** The size first, then the picture in numbered Base64 chunks of 600 bytes each. */
    public void sendPhoto(String from, int id, String cs) throws Exception {
        JSONObject call = entry(id, cs);
        byte[] photo = call == null ? new byte[0] : photos.get(id - 1);
        JSONObject head = new JSONObject().put("c", "ghpa").put("id", id).put("cs", cs);
        if (photo.length == 0) {
            reply(from, head.put("r", "fail").put("ct", ""));
            return;
        }
        reply(from, new JSONObject(head.toString()).put("r", "ok").put("ct", "-1##*%@$##" + photo.length));
        for (int at = 0, n = 1; at < photo.length; at += 600, n++) {
            byte[] chunk = java.util.Arrays.copyOfRange(photo, at, Math.min(photo.length, at + 600));
            reply(from, new JSONObject(head.toString()).put("r", "ok")
                    .put("ct", n + "##*%@$##" + Base64.getEncoder().encodeToString(chunk)));
        }
    }
}
