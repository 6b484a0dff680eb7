// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class EpConfig {
    public MediaConfig medConfig = new MediaConfig();
    public LogConfig logConfig = new LogConfig();
    public UaConfig uaConfig = new UaConfig();

    public MediaConfig getMedConfig() { return medConfig; }

    public LogConfig getLogConfig() { return logConfig; }

    public UaConfig getUaConfig() { return uaConfig; }

    public void readObject(ContainerNode node) {
        uaConfig.userAgent = node.readContainer("UaConfig").readString("userAgent");
    }
}
