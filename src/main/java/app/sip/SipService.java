/*
 * Owns the pjsua2 endpoint as a lazily created singleton. The constructor prepares endpoint,
 * media, log and transport settings, and init brings the library up. init runs libCreate, then
 * overlays pjsua2.json from the files directory if present, and adjusts user agent, STUN and
 * threading. It then runs libInit, sets codec priorities, creates TLS, UDP and TCP transports and
 * calls libStart. The endpoint sits in a static field so registerThread can reach it without an
 * instance. Library log output goes through LogWriterImpl into Logger.
 */
package app.sip;

import app.session.AppContext;
import app.support.FeatureFlags;
import app.support.Logger;

import java.io.File;
import java.util.ArrayList;

import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.OnIpChangeProgressParam;
import org.pjsip.pjsua2.OnTransportStateParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_ssl_method;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class SipService {

    static {
        // Runs when the class is first loaded, so the native library is present before any pjsua2
        // object here is built.
        System.loadLibrary("pjsua2");
    }

    public static SipService instance;

    public static int sipPort = 8061;

    public static int sipTlsPort = 5163;

    public final String configFileName = "pjsua2.json";

    /**
     * 日志等级
     */
    public long logLevel = 0;

    /**
     * Static but assigned in the constructor, so a new SipService replaces the endpoint seen by
     * registerThread.
     */
    public static EndpointImpl endpoint;

    /**
     * Raw list of AccountSettings filled by loadConfig.
     */
    public ArrayList accounts = new ArrayList();

    public int tcpTransportId;

    public int udpTransportId;

    public int tlsTransportId;

    public TransportConfig tlsConfig = new TransportConfig();

    public TransportConfig otherConfig;

    public TransportConfig tcpConfig;//tcp 传输反问点

    public TransportConfig udpConfig;//udp 传输反问点

    public TransportConfig extraConfig;//额外的 传输反问点

    /**
     * Holds the op of the latest onIpChangeProgress callback; 0 until one arrives.
     */
    public int status = 0;

    public LogWriterImpl logWriter;

    public String filesDirPath;

    public EpConfig endpointConfig;

    /**
     * The class-level lock keeps racing first callers from creating two services.
     */
    public static synchronized SipService getInstance() {
        if (instance == null) {
            instance = new SipService();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public SipService() {
        endpoint = new EndpointImpl();
        tcpConfig = new TransportConfig();
        udpConfig = new TransportConfig();
        otherConfig = new TransportConfig();
        extraConfig = new TransportConfig();
        endpointConfig = new EpConfig();
        MediaConfig mediaConfig = endpointConfig.getMedConfig();
        mediaConfig.setEcOptions(3);
        mediaConfig.setEcTailLen(5);

        logWriter = new LogWriterImpl();
        LogConfig logConfig = endpointConfig.getLogConfig();
        Logger.d("SipGlobal", FeatureFlags.isDebug() ? " isDebug=" + FeatureFlags.isDebug() : "");
        // When console logging is off, pjsip lines go to LogWriterImpl. Newline and
        // carriage-return decoration is cleared, and both levels are set to logLevel, which starts
        // at 0.
        if (!FeatureFlags.isConsoleLogEnabled()) {
            logConfig.setWriter(logWriter);
            logConfig.setDecor(logConfig.getDecor() &
                    ~(pj_log_decoration.PJ_LOG_HAS_NEWLINE
                            |
                            pj_log_decoration.PJ_LOG_HAS_CR));
            logConfig.setLevel(logLevel);
            logConfig.setConsoleLevel(logLevel);
        }

        // AppContext.application must be set before the first getInstance call.
        filesDirPath = AppContext.application.getFilesDir().getAbsolutePath();
    }

    /**
     * Sets up TLS 1.2 with server verification and a required, verified client certificate, using
     * the file names set below. On any failure the error is logged and tlsTransportId keeps its
     * previous value.
     */
    public final void createTlsTransport() {
        try {
            final TlsConfig config = new TlsConfig();
            config.setCaListFile("aQa3PkrvjzMvNSV8cVZJuf8a9wRdgH");
            config.setCertFile("6eEIaJITA1QIFN");
            config.setPrivKeyFile("9NcrZ3mi+LS2u3");
            config.setVerifyServer(true);
            config.setVerifyClient(true);
            config.setRequireClientCert(true);
            config.setMethod(pjsip_ssl_method.PJSIP_TLSV1_2_METHOD);
            tlsConfig.setTlsConfig(config);
            tlsTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, tlsConfig);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "init create transport ipv4 tls fail" : "");
        }
    }

    /**
     * A failure only logs and leaves tcpTransportId unchanged, so init goes on with the next step.
     */
    public final void createTcpTransport() {
        try {
            tcpTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, tcpConfig);
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "init create transport ipv4 tcp succ id==" + tcpTransportId : "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "init create transport ipv4 tcp fail" : "");
        }
    }

    public final void createUdpTransport() {
        try {
            udpTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, udpConfig);
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "init create transport ipv4 upd succ id==" + udpTransportId : "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "init  create transport ipv4 upd fail" : "");
        }
    }

    /**
     * 判断线程 并进行注册线程的工作
     */
    public synchronized static void registerThread() {
        // Does nothing before the endpoint exists. Otherwise it registers the current thread under
        // its own name unless the library already knows it.
        if (endpoint == null) {
            return;
        }
        try {
            String name = Thread.currentThread().getName();
            if (!endpoint.libIsThreadRegistered()) {
                Logger.d("SipGlobal", FeatureFlags.isDebug() ? "registerCurrentThread because mEndPoint not register" : "");
                endpoint.libRegisterThread(name);
            }
        } catch (Exception e) {
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? "registerCurrentThread failed. " + e.getMessage() : "");
            e.printStackTrace();
        }
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void init(boolean isOnMainThread, boolean isDisableThread) {
        try {
            // If libCreate or libInit fails, the error is logged and init returns with no
            // transports.
            endpoint.libCreate();
        } catch (Exception e) {
            Logger.e("SipGlobal", "libCreate failed. " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // The file is optional. When present, it overwrites the constructor's endpoint and
        // transport settings before the options below apply.
        String filename = filesDirPath + "/" + configFileName;
        Logger.d("SipGlobal", FeatureFlags.isDebug() ? "MyApp init filename=" + filename : "");
        if (new File(filename).exists()) {
            loadConfig(filename);
        }
        UaConfig ua_cfg = endpointConfig.getUaConfig();
        ua_cfg.setUserAgent("DpAndroidDevice");
        // An empty vector clears any STUN servers, including ones loaded from the file.
        StringVector strVec = new StringVector();
        ua_cfg.setStunServer(strVec);

        // With zero worker threads and main-thread-only mode, the library starts no threads of its
        // own.
        if (isOnMainThread) {
            ua_cfg.setThreadCnt(0);
            ua_cfg.setMainThreadOnly(true);
        }
        try {
            endpoint.libInit(endpointConfig);
        } catch (Exception e) {
            Logger.e("SipGlobal", "libInit failed. " + e.getMessage());
            e.printStackTrace();
            return;
        }
        try {
            // Priority 0 disables a codec, so SILK is off at both rates, and PCMU at 245 ranks
            // ahead of PCMA at 240. One failing call skips the rest of this block.
            endpoint.codecSetPriority("SILK/8000", (short) 0);
            endpoint.codecSetPriority("PCMU/8000", (short) 245);
            endpoint.codecSetPriority("PCMA/8000", (short) 240);
            endpoint.codecSetPriority("SILK/16000", (short) 0);
        } catch (Exception e) {
            Logger.d("SipGlobal", FeatureFlags.isDebug() ? e.toString() : "");
            e.printStackTrace();
        }

        // Each transport logs its own failure, so a missing one doesn't stop the others or
        // libStart.
        createTlsTransport();

        createUdpTransport();

        createTcpTransport();

        try {
            // A libStart failure is logged.
            endpoint.libStart();
        } catch (Exception e) {
            Logger.e("SipGlobal", "libStart failed. " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the endpoint config, then the SipTransport container into the tls, tcp, other, udp and
     * extra configs in that order, then the accounts array. An exception stops reading where it
     * occurs and keeps whatever was read. The document is freed after success and after a caught
     * exception.
     */
    public final void loadConfig(String filename) {
        JsonDocument json = new JsonDocument();
        try {
            json.loadFile(filename);
            ContainerNode rootContainer = json.getRootContainer();
            endpointConfig.readObject(rootContainer);

            ContainerNode node = rootContainer.readContainer("SipTransport");
            tlsConfig.readObject(node);
            tcpConfig.readObject(node);
            otherConfig.readObject(node);
            udpConfig.readObject(node);
            extraConfig.readObject(node);

            accounts.clear();
            ContainerNode accountsContainer = rootContainer.readArray("accounts");
            // Reads one AccountSettings per array element until none remain unread.
            while (accountsContainer.hasUnread()) {
                AccountSettings ai = new AccountSettings();
                ai.read(accountsContainer);
                accounts.add(ai);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        json.delete();
    }

    /**
     * Non-static so its callbacks can write the enclosing service's status.
     */
    public class EndpointImpl extends Endpoint {

        @Override
        public void onIpChangeProgress(OnIpChangeProgressParam prm) {
            Logger.d("SipGlobal", "onIpChangeProgress op=" + prm.getOp());
            status = prm.getOp();
            super.onIpChangeProgress(prm);
        }

        @Override
        public void onTransportState(OnTransportStateParam prm) {
            Logger.d("SipGlobal", "onTransportState " + prm.getState());
            super.onTransportState(prm);
        }
    }

    public class LogWriterImpl extends LogWriter {
        @Override
        public void write(LogEntry entry) {
            // Null entries are skipped, and text is passed on only in debug mode.
            if (entry != null) {
                String mes = entry.getMsg();
                Logger.d("PjSip2", FeatureFlags.isDebug() ? mes : "");
            }
        }
    }
}
