// Stand-in for the measurement SDK interpreter's number value (not served): whole numbers print without a fraction.
package com.google.android.gms.internal.measurement;

public class u300700oOOo_2 implements u30078u30070_2 {
    public final Double value;

    public u300700oOOo_2(Double value) {
        this.value = value == null ? Double.NaN : value;
    }

    public Double 〇o0〇o0() { return value; }

    public String 〇oO() {
        return value == Math.rint(value) && !value.isInfinite() ? Long.toString(value.longValue()) : value.toString();
    }
}
