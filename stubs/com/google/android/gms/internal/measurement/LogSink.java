// Stand-in for the measurement SDK interpreter's log sink (not served): keeps each line with its priority.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public class LogSink {
    public final List<String> lines = new ArrayList<>();

    public void log(int priority, String message, List args, boolean debug, boolean verbose) {
        lines.add(priority + " " + message + (args.isEmpty() ? "" : " " + args));
    }
}
