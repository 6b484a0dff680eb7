// Stand-in for the measurement SDK interpreter's log sink (not served): keeps each line with its priority.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public class u3007o0oooo8 {
    public final List<String> lines = new ArrayList<>();

    public static u3007o0oooo8 Oo0(u3007o0oooo8 sink) {
        return sink;
    }

    public void O8〇oO8〇88(int priority, String message, List args, boolean debug, boolean verbose) {
        lines.add(priority + " " + message + (args.isEmpty() ? "" : " " + args));
    }
}
