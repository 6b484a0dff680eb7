// Stand-in for the measurement SDK interpreter's number value (not served): whole numbers print without a fraction.
package com.google.android.gms.internal.measurement;

public class NumberValue implements ScriptValue {
    public final Double value;

    public NumberValue(Double value) {
        this.value = value == null ? Double.NaN : value;
    }

    public Double asNumber() { return value; }

    public String asString() {
        return value == Math.rint(value) && !value.isInfinite() ? Long.toString(value.longValue()) : value.toString();
    }
}
