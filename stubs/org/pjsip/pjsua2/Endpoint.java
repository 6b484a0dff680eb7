// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;
import sipserver.SipServer;

public class Endpoint {
    public static final ThreadLocal<Boolean> threadRegistered = new ThreadLocal<>();
    public final Map<String, Short> codecs = new HashMap<>();
    public final AudDevManager audDevManager = new AudDevManager();
    public EpConfig config;
    public int transports;
    public boolean started;

    public void libCreate() {
    }

    public void libInit(EpConfig config) {
        this.config = config;
        libRegisterThread(Thread.currentThread().getName());
    }

    public void libStart() { started = true; }

    public boolean libIsThreadRegistered() {
        return Boolean.TRUE.equals(threadRegistered.get()) || Thread.currentThread().getName().equals("sip-wire");
    }

    public void libRegisterThread(String name) { threadRegistered.set(true); }

    public void codecSetPriority(String codecId, short priority) { codecs.put(codecId, priority); }

    /**
     * Opens no socket; ids just count up from 0 per Endpoint.
     */
    public int transportCreate(int type, TransportConfig config) { return transports++; }

    public AudDevManager audDevManager() { return audDevManager; }

    /** Reports the change as done (op 6, completed). */
    public void handleIpChange(IpChangeParam prm) {
        // Reports completion at once, without re-registering accounts or touching transports.
        SipServer.wire.execute(() -> onIpChangeProgress(new OnIpChangeProgressParam(6)));
    }

    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
    }

    public void onTransportState(OnTransportStateParam prm) {
    }
}
