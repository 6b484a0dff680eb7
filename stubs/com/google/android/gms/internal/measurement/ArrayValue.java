// Stand-in for the measurement SDK interpreter's array value (not served): set grows the array.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public class ArrayValue implements ScriptValue {
    public final List<ScriptValue> values = new ArrayList<>();

    public int length() {
        return values.size();
    }

    public void set(int index, ScriptValue value) {
        while (values.size() <= index) values.add(ScriptValue.UNDEFINED);
        values.set(index, value);
    }

    public Double asNumber() { return Double.NaN; }

    public String asString() {
        StringBuilder s = new StringBuilder();
        for (ScriptValue v : values) s.append(s.length() == 0 ? "" : ",").append(v.asString());
        return s.toString();
    }
}
