// Stand-in for the measurement SDK interpreter's map value (not served).
package com.google.android.gms.internal.measurement;

import java.util.LinkedHashMap;
import java.util.Map;

public class o0o8u3007_2 implements u30078u30070_2 {
    public final Map<String, u30078u30070_2> values = new LinkedHashMap<>();

    public void O〇80Oo0O(String key, u30078u30070_2 value) {
        values.put(key, value);
    }

    public Double 〇o0〇o0() { return Double.NaN; }
    public String 〇oO() { return "[object Object]"; }
}
