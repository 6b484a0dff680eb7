// Stand-in for the measurement SDK interpreter's evaluation context (not served): plain values evaluate to themselves.
package com.google.android.gms.internal.measurement;

public class EvaluationContext {
    public ScriptValue evaluate(ScriptValue value) {
        return value;
    }
}
