/*
 * Static lists of known servers and domains, with checks that compare the decryptQuietly form of a
 * URL against them. isKnownServer returns its answer directly. checkDomain returns nothing and
 * stores its result in the shared static fields allowed and matchedHost, which callers read
 * afterwards.
 */
package app.network;

import app.support.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ServerWhitelist {

    public static List<String> servers;
    public static List<String> domains;

    public static String primaryDomain = "domain-one.example";
    public static String secondaryDomain = "domain-two.example";

    public static boolean allowed = false;
    public static Boolean enabled = false;
    public static String matchedHost = "";

    static {
        servers = new ArrayList<String>();
        domains = new ArrayList<String>();

        servers.add("host-a.example:8060");
        servers.add("203.0.113.10:8060");
        servers.add("host-b.example:8060");
        servers.add("203.0.113.11:8060");
        servers.add("host-c.example:8060");
        servers.add("host-d.example:8060");

        // Static initializers run in textual order, so this reads enabled as initialized above;
        // domains is filled only when it is true at that point.
        if(enabled) {
            domains.add(primaryDomain);
            domains.add(secondaryDomain);
        }
    }

    public static boolean isKnownServer(String url) {
        for(String server : servers) {
            // The match is exact and includes the port, so "host-a.example" without ":8060" is not
            // known.
            if(server.equals(CryptoUtil.decryptQuietly(url))) {
                return true;
            }
        }

        return false;
    }

    public static void checkDomain(String url) {
        String host = CryptoUtil.decryptQuietly(url);

        int index = CryptoUtil.decryptQuietly(url).indexOf(":");
        // Any ":port" suffix is cut off, so only the host part is looked up in domains.
        if(index >= 0) {
            host = CryptoUtil.decryptQuietly(url).substring(0, index);
        }

        if(domains.contains(host)) {
            matchedHost = host;
            allowed = true;
        }
        else {
            // A miss clears allowed but leaves matchedHost at the last host that matched.
            allowed = false;
        }
    }
}
