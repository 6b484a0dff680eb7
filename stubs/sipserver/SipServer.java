// Stand-in for the SIP server: keeps accounts with their passwords and routes MESSAGEs and calls between peers in this JVM.
package sipserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SipServer {
    /** The server that the pjsua2 stand-in reaches; with none, requests time out (408). */
    public static SipServer running;
    /** Every request and callback travels on this one thread, as pjsip's run on its worker. */
    public static final ExecutorService wire = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sip-wire");
        t.setDaemon(true);
        return t;
    });
    public static int nextDialog;

    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, Peer> registered = new ConcurrentHashMap<>();

    public interface Peer {
        void onMessage(String from, String body);

        void onCall(Dialog dialog);
    }

    /** One end of a call. */
    public interface Leg {
        void onAnswered();

        /** cause: the Reason header's cause, or null. */
        void onEnded(int code, String cause);
    }

    public static class Dialog {
        public final String callId, from, to;
        public Leg caller, callee;
        public volatile boolean ended;

        public Dialog(String callId, String from, String to, Leg caller) {
            this.callId = callId;
            this.from = from;
            this.to = to;
            this.caller = caller;
        }

        public void answer() {
            wire.execute(caller::onAnswered);
        }

        /** Queued behind the INVITE, so a call ended at once still reaches the callee. */
        public void end(Leg by, int code, String cause) {
            wire.execute(() -> {
                Leg other = by == caller ? callee : caller;
                if (!ended && other != null) {
                    other.onEnded(code, cause);
                }
                ended = true;
            });
        }
    }

    public static SipServer start() {
        return running = new SipServer();
    }

    public void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    /** The registrar (host:port) each user's last REGISTER went to. */
    public final Map<String, String> registrars = new ConcurrentHashMap<>();

    /** REGISTER: 200, 403 for a wrong password, 404 for an unknown user. */
    public int register(String registrar, String user, String password, Peer peer) {
        registrars.put(user, registrar);
        String known = passwords.get(user);
        if (known == null) {
            return 404;
        }
        if (!known.equals(password)) {
            return 403;
        }
        registered.put(user, peer);
        return 200;
    }

    public void unregister(String user, Peer peer) {
        registered.remove(user, peer);
    }

    public int message(String from, String to, String body) {
        Peer peer = registered.get(to);
        if (peer == null) {
            return 404;
        }
        wire.execute(() -> peer.onMessage(from, body));
        return 200;
    }

    /** INVITE: the dialog, or null when the callee is not registered. */
    public synchronized Dialog call(String from, String to, Leg caller) {
        Peer peer = registered.get(to);
        if (peer == null) {
            return null;
        }
        Dialog dialog = new Dialog("d" + (++nextDialog) + "@sipserver", from, to, caller);
        wire.execute(() -> peer.onCall(dialog));
        return dialog;
    }

    /** "&lt;sip:user@host&gt;" gives "user". */
    public static String userOf(String uri) {
        return uri == null ? "" : uri.replaceAll(".*sip:([^@>;]*).*", "$1");
    }
}
