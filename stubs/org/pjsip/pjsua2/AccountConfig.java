// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

public class AccountConfig {
    public String idUri = "";
    public AccountRegConfig regConfig = new AccountRegConfig();
    public AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String v) { idUri = v; }

    public AccountRegConfig getRegConfig() { return regConfig; }

    public AccountSipConfig getSipConfig() { return sipConfig; }

    /**
     * Reads only idUri and registrarUri, flat; pjsua2 reads every field from nested sections.
     */
    public void readObject(ContainerNode node) {
        idUri = node.readString("idUri");
        regConfig.registrarUri = node.readString("registrarUri");
    }
}
