// Stand-in for the measurement SDK interpreter's evaluation context (not served): plain values evaluate to themselves.
package com.google.android.gms.internal.measurement;

public class u30070ou3007oou30070_2 {
    public u30078u30070_2 〇Ooo(u30078u30070_2 value) {
        return value;
    }
}
