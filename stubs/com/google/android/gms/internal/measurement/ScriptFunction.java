// Stand-in for the measurement SDK interpreter's function base (not served): a named function called with arguments.
package com.google.android.gms.internal.measurement;

import java.util.List;

public abstract class OOu30078_2 {
    public final String name;

    public OOu30078_2(String name) {
        this.name = name;
    }

    public abstract u30078u30070_2 O8〇oO8〇88(u30070ou3007oou30070_2 context, List list);
}
