// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import sipserver.SipServer;

/** An account on SipServer.running; its callbacks come on the sip-wire thread. */
public class Account implements SipServer.Peer {
    public static int nextId;
    public int id = -1;
    public AccountConfig config;
    public SipServer server;
    public boolean registered;

    public void create(AccountConfig config) {
        this.config = config;
        id = ++nextId;
        SipServer.wire.execute(() -> {
            server = SipServer.running;
            AuthCredInfoVector creds = config.getSipConfig().getAuthCreds();
            int code = server == null ? 408 : server.register(user(), creds.isEmpty() ? "" : creds.get(0).data, this);
            registered = code == 200;
            onRegState(new OnRegStateParam(code, code == 200 ? "OK" : "Failed", registered ? 300 : 0));
        });
    }

    public String user() { return SipServer.userOf(config.idUri); }

    public String domain() { return config.idUri.substring(config.idUri.indexOf(64) + 1); }

    public int getId() { return id; }

    public boolean isValid() { return id >= 0; }

    /** Unregisters; the 200 with expiration 0 is reported as for any REGISTER. */
    public void shutdown() {
        SipServer.wire.execute(() -> {
            if (registered) {
                registered = false;
                server.unregister(user(), this);
                onRegState(new OnRegStateParam(200, "OK", 0));
            }
        });
    }

    public void delete() { shutdown(); }

    @Override
    public void onMessage(String from, String body) {
        onInstantMessage(new OnInstantMessageParam("<sip:" + from + "@" + domain() + ">", config.idUri, body));
    }

    @Override
    public void onCall(SipServer.Dialog dialog) {
        onIncomingCall(new OnIncomingCallParam(Call.receive(dialog), new SipRxData("INVITE " + config.idUri
                + " SIP/2.0\r\nFrom: <sip:" + dialog.from + "@" + domain() + ">\r\nTo: <" + config.idUri
                + ">\r\nCall-ID: " + dialog.callId + "\r\n")));
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }
}
