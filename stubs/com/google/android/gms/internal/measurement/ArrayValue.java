// Stand-in for the measurement SDK interpreter's array value (not served): set grows the array.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public class Oo0_2 implements u30078u30070_2 {
    public final List<u30078u30070_2> values = new ArrayList<>();

    public int O〇o8ooOo〇() {
        return values.size();
    }

    public void 〇o8OOoO0(int index, u30078u30070_2 value) {
        while (values.size() <= index) values.add(u30078u30070_2.O8〇oO8〇88);
        values.set(index, value);
    }

    public Double 〇o0〇o0() { return Double.NaN; }

    public String 〇oO() {
        StringBuilder s = new StringBuilder();
        for (u30078u30070_2 v : values) s.append(s.length() == 0 ? "" : ",").append(v.〇oO());
        return s.toString();
    }
}
