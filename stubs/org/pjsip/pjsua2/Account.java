// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sipserver.SipServer;

/** An account on SipServer.running; its callbacks come on the sip-wire thread. */
public class Account implements SipServer.Peer {
    public static int nextId;
    public int id = -1;
    public AccountConfig config;
    public SipServer server;
    public boolean registered;
    /** host:port of the registrar URI. */
    public String registrar;
    static final Pattern REGISTRAR = Pattern.compile("sips?:([^:;>\\s]+)(?::(\\d{1,5}))?(;.*)?");

    /** Refuses a registrar URI it cannot read (sip:host[:port]), as pjsua2 does, then registers. */
    public void create(AccountConfig config) throws Exception {
        Matcher uri = REGISTRAR.matcher(config.getRegConfig().registrarUri);
        if (!uri.matches()) {
            throw new Exception("Invalid URI: " + config.getRegConfig().registrarUri);
        }
        this.config = config;
        registrar = uri.group(1) + ":" + (uri.group(2) == null ? "5060" : uri.group(2));
        id = ++nextId;
        setRegistration(true);
    }

    /** REGISTER again (renew) or unregister. */
    public void setRegistration(boolean renew) throws Exception {
        if (!renew) {
            shutdown();
            return;
        }
        SipServer.wire.execute(() -> {
            server = SipServer.running;
            AuthCredInfoVector creds = config.getSipConfig().getAuthCreds();
            // Only the first credential's password is sent; its realm and username are ignored.
            int code = server == null ? 408 : server.register(registrar, user(), creds.isEmpty() ? "" : creds.get(0).data, this);
            registered = code == 200;
            // The expiry is a fixed 300 seconds, not the one a registrar grants.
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
