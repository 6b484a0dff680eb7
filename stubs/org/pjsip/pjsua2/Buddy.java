// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import sipserver.SipServer;

public class Buddy {
    public Account account;
    public BuddyConfig config;
    public boolean subscribed;

    public void create(Account account, BuddyConfig config) {
        this.account = account;
        this.config = config;
    }

    /**
     * Sets the flag only; pjsua2 sends a SUBSCRIBE and reports through onBuddyState, which this
     * stub never calls.
     */
    public void subscribePresence(boolean subscribe) { subscribed = subscribe; }

    public BuddyInfo getInfo() {
        // Presence is read straight from the server's registrations, whether or not a subscription
        // exists.
        boolean online = account.server != null && account.server.registered.containsKey(SipServer.userOf(config.uri));
        return new BuddyInfo(subscribed ? pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE : 0, new PresenceStatus(online
                ? pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE : pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE));
    }

    /** A MESSAGE to the buddy; its final status comes back through onInstantMessageStatus. */
    public void sendInstantMessage(SendInstantMessageParam prm) {
        SipServer.wire.execute(() -> {
            int code = !account.registered ? 401 : account.server.message(account.user(), SipServer.userOf(config.uri), prm.content);
            account.onInstantMessageStatus(new OnInstantMessageStatusParam(config.uri, code, prm.content));
        });
    }

    public void delete() {
    }

    public void onBuddyState() {
    }
}
