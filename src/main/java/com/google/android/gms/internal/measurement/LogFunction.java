package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered under the name "log".
 */
public final class LogFunction extends OOu30078_2 {
    public final u3007o0oooo8 logger;
    public final boolean debugEnabled;
    public final boolean verboseEnabled;

    public LogFunction(u3007o0oooo8 logSink, boolean debugEnabled, boolean verboseEnabled) {
        super("log");
        this.logger = logSink;
        this.debugEnabled = debugEnabled;
        this.verboseEnabled = verboseEnabled;
    }

    @Override
    public final u30078u30070_2 O8〇oO8〇88(u30070ou3007oou30070_2 evaluationContext, List list) {
        ooOOu30070oOu3007_2.〇〇("log", 1, list);
        if (list.size() > 1) {
            // Priority 3 is the fallback for unmatched levels and for single-argument calls.
            int i = 3;
            // The first argument is read as the level and the second as the message.
            int level = ooOOu30070oOu3007_2.〇Ooo(evaluationContext.〇Ooo((u30078u30070_2) list.get(0)).〇o0〇o0());
            // Map the requested level to the logger's priority; anything else stays 3.
            switch (level) {
                case 2:
                    i = 4;
                    break;
                case 6:
                    i = 2;
                    break;
                case 3:
                    i = 1;
                    break;
                case 5:
                    i = 5;
                    break;
            }
            String asString = evaluationContext.〇Ooo((u30078u30070_2) list.get(1)).〇oO();
            if (list.size() > 2) {
                List arrayList = new ArrayList();
                // Only the arguments at positions 2 to 4 are forwarded. With 7 arguments,
                // positions 5 and 6 are ignored.
                for (int i2 = 2; i2 < Math.min(list.size(), 5); i2++) {
                    arrayList.add(evaluationContext.〇Ooo((u30078u30070_2) list.get(i2)).〇oO());
                }
                u3007o0oooo8.Oo0(this.logger).O8〇oO8〇88(i, asString, arrayList, this.debugEnabled, this.verboseEnabled);
            } else {
                u3007o0oooo8.Oo0(this.logger).O8〇oO8〇88(i, asString, Collections.emptyList(),
                        this.debugEnabled, this.verboseEnabled);
            }
        } else {
            // With a single argument, that argument is the message and the priority is 3.
            u3007o0oooo8.Oo0(this.logger).O8〇oO8〇88(3, evaluationContext.〇Ooo((u30078u30070_2) list.get(0)).〇oO(),
                    Collections.emptyList(), this.debugEnabled, this.verboseEnabled);
        }
        // Returns the same constant whatever was logged.
        return u30078u30070_2.O8〇oO8〇88;
    }
}
