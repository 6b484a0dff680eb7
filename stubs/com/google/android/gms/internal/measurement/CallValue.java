// Stand-in for the measurement SDK interpreter's call value (not served): a function name and its arguments.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class u3007O8O00oou3007_2 implements u30078u30070_2 {
    public final String name;
    public final List<u30078u30070_2> args;

    public u3007O8O00oou3007_2(String name, List<u30078u30070_2> args) {
        this.name = name;
        this.args = args;
    }

    public Double 〇o0〇o0() { return Double.NaN; }
    public String 〇oO() { return name; }
}
