// Stand-in for the measurement SDK's per-app config values (not served): values set per app id and flag.
package app.analytics;

import java.util.HashMap;
import java.util.Map;

public class SyncService {
    public final Map<String, Object> values = new HashMap<>();

    public Object getValue(String appId, String flag) {
        return values.get(appId + "/" + flag);
    }
}
