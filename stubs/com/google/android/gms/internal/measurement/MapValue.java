// Stand-in for the measurement SDK interpreter's map value (not served).
package com.google.android.gms.internal.measurement;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapValue implements ScriptValue {
    public final Map<String, ScriptValue> values = new LinkedHashMap<>();

    public void put(String key, ScriptValue value) {
        values.put(key, value);
    }

    public Double asNumber() { return Double.NaN; }
    public String asString() { return "[object Object]"; }
}
