// Stand-in for the measurement SDK interpreter's call value (not served): a function name and its arguments.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class CallValue implements ScriptValue {
    public final String name;
    public final List<ScriptValue> args;

    public CallValue(String name, List<ScriptValue> args) {
        this.name = name;
        this.args = args;
    }

    public Double asNumber() { return Double.NaN; }
    public String asString() { return name; }
}
