// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

/**
 * Keeps TLS settings as plain fields that each setter simply stores.
 */
public class TlsConfig {
    public String caListFile, certFile, privKeyFile;
    public boolean verifyServer, verifyClient, requireClientCert;
    public int method;

    public void setCaListFile(String v) { caListFile = v; }

    public void setCertFile(String v) { certFile = v; }

    public void setPrivKeyFile(String v) { privKeyFile = v; }

    public void setVerifyServer(boolean v) { verifyServer = v; }

    public void setVerifyClient(boolean v) { verifyClient = v; }

    public void setRequireClientCert(boolean v) { requireClientCert = v; }

    public void setMethod(int v) { method = v; }
}
