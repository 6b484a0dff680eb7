/*
 * Parses a JSON payload into server connection fields. parseResponse passes its input through
 * CryptoUtil.decryptQuietly and reads indoorAccount and kamailio. It stores each passed through
 * CryptoUtil.encryptForUrl. getServerAddress and toString later pass stored values back through
 * decryptQuietly. port and code come only from their setters.
 */
package app.location.model;

import android.text.TextUtils;

import org.json.JSONObject;

import app.support.CryptoUtil;

public class LbsResponse {
    public String code;
    public String port;
    public String serverDomain;
    public String indoorAccount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * serverDomain and indoorAccount are passed through decryptQuietly before printing; code and
     * port print as stored.
     */
    @Override
    public String toString() {
        return "LBSResponse{" +
                "code='" + code + '\'' +
                ", serverDomain='" + CryptoUtil.decryptQuietly(serverDomain) + '\'' +
                ", port='" + port + '\'' +
                ", indoorAccount='" + CryptoUtil.decryptQuietly(indoorAccount) + '\'' +
                '}';
    }

    public void setIndoorAccount(String indoorAccount) {
        this.indoorAccount = indoorAccount;
    }


    /**
     * Joins the decryptQuietly result with port by a colon, e.g. "host" and "5060" give
     * "host:5060", then passes that through encryptForUrl; an unset port appends "null".
     */
    public String getServerAddress() {
        return CryptoUtil.encryptForUrl(CryptoUtil.decryptQuietly(serverDomain) + ":" + port);
    }

    public String getIndoorAccount() {
        return indoorAccount;
    }


    public String getServerDomain() {
        return serverDomain;
    }


    /**
     * Null or empty input returns at once and leaves every field unchanged.
     */
    public void parseResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return;
        try {
            String decryptedJson = CryptoUtil.decryptQuietly(jsonString);
            JSONObject json = new JSONObject(decryptedJson);
            // Both getString calls run before either setter, so a missing key throws into the
            // catch and neither field changes.
            String encryptAccount = json.getString("indoorAccount");
            String account = CryptoUtil.encryptForUrl(encryptAccount);
            String kamailio = json.getString("kamailio");
            String serverDomain = CryptoUtil.encryptForUrl(kamailio);
            setServerDomain(serverDomain);
            setIndoorAccount(account);
        } catch (Exception e) {
            // The failure is only printed; the caller cannot tell that parsing failed.
            e.printStackTrace();
        }
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }
}
