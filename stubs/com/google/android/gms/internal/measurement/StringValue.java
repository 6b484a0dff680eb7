// Stand-in for the measurement SDK interpreter's string value (not served).
package com.google.android.gms.internal.measurement;

public class StringValue implements ScriptValue {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public Double asNumber() {
        try {
            return value.isEmpty() ? 0d : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String asString() { return value; }
}
