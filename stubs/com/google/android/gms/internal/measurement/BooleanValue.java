// Stand-in for the measurement SDK interpreter's boolean value (not served).
package com.google.android.gms.internal.measurement;

public class u3007O_2 implements u30078u30070_2 {
    public final boolean value;

    public u3007O_2(Boolean value) {
        this.value = value != null && value;
    }

    public Double 〇o0〇o0() { return value ? 1d : 0d; }
    public String 〇oO() { return Boolean.toString(value); }
}
