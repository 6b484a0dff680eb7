// Stand-in for the measurement SDK interpreter's function base (not served): a named function called with arguments.
package com.google.android.gms.internal.measurement;

import java.util.List;

public abstract class ScriptFunction {
    public final String name;

    public ScriptFunction(String name) {
        this.name = name;
    }

    public abstract ScriptValue call(EvaluationContext context, List list);
}
