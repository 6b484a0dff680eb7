// Stand-in for the measurement SDK interpreter's boolean value (not served).
package com.google.android.gms.internal.measurement;

public class BooleanValue implements ScriptValue {
    public final boolean value;

    public BooleanValue(Boolean value) {
        this.value = value != null && value;
    }

    public Double asNumber() { return value ? 1d : 0d; }
    public String asString() { return Boolean.toString(value); }
}
