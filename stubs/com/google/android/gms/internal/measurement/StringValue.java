// Stand-in for the measurement SDK interpreter's string value (not served).
package com.google.android.gms.internal.measurement;

public class ou30070u30078ou3007_2 implements u30078u30070_2 {
    public final String value;

    public ou30070u30078ou3007_2(String value) {
        this.value = value;
    }

    public Double 〇o0〇o0() {
        try {
            return value.isEmpty() ? 0d : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String 〇oO() { return value; }
}
