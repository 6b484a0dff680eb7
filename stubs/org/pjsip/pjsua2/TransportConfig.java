// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class TransportConfig {
    public long port;
    public TlsConfig tlsConfig = new TlsConfig();

    public void setTlsConfig(TlsConfig v) { tlsConfig = v; }

    public void readObject(ContainerNode node) {
        String p = node.readString("port");
        port = p.isEmpty() ? 0 : Long.parseLong(p);
    }
}
