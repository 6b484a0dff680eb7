// Stand-in for the measurement SDK's per-app config loader (not served): values from a map.
package app.analytics;

import java.util.HashMap;
import java.util.Map;

public class StringLoader {
    public final Map<String, Object> source = new HashMap<>();

    public static Object load(StringLoader loader, String key) {
        return loader.source.get(key);
    }
}
