/*
 * Exposes a script function named log that evaluates its arguments and passes them to a LogSink.
 * With two or more arguments the first picks a level and the second is the message. A single
 * argument is logged as the message at priority 3, and both flags go unchanged to every log call.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends ScriptFunction {
    public final LogSink logger;
    public final boolean debugEnabled;
    public final boolean verboseEnabled;

    public LogFunction(LogSink logSink, boolean debugEnabled, boolean verboseEnabled) {
        super("log");
        this.logger = logSink;
        this.debugEnabled = debugEnabled;
        this.verboseEnabled = verboseEnabled;
    }

    @Override
    public final ScriptValue call(EvaluationContext evaluationContext, List list) {
        ScriptArguments.checkMinCount("log", 1, list);
        if (list.size() > 1) {
            int priority = 3;
            // The first argument is evaluated as a number and converted to int; for example, level
            // 6 becomes priority 2 below.
            int level = ScriptArguments.toInt(evaluationContext.evaluate((ScriptValue) list.get(0)).asNumber());
            // Map the requested level to the logger's priority; anything else stays 3.
            switch (level) {
                case 2:
                    priority = 4;
                    break;
                case 6:
                    priority = 2;
                    break;
                case 3:
                    priority = 1;
                    break;
                case 5:
                    priority = 5;
                    break;
            }
            String message = evaluationContext.evaluate((ScriptValue) list.get(1)).asString();
            if (list.size() > 2) {
                List args = new ArrayList();
                // Only indices 2 to 4 are evaluated, so at most three extra arguments reach the
                // sink; with seven arguments, indices 5 and 6 are neither evaluated nor passed.
                for (int index = 2; index < Math.min(list.size(), 5); index++) {
                    args.add(evaluationContext.evaluate((ScriptValue) list.get(index)).asString());
                }
                this.logger.log(priority, message, args, this.debugEnabled, this.verboseEnabled);
            } else {
                this.logger.log(priority, message, Collections.emptyList(),
                        this.debugEnabled, this.verboseEnabled);
            }
        } else {
            // A lone argument is the message, not a level.
            this.logger.log(3, evaluationContext.evaluate((ScriptValue) list.get(0)).asString(),
                    Collections.emptyList(), this.debugEnabled, this.verboseEnabled);
        }
        // Logging yields no script value.
        return ScriptValue.UNDEFINED;
    }
}
