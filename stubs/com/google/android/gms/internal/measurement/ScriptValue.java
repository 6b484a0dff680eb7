// Stand-in for the measurement SDK interpreter's value type (not served): a value read as a number or as text.
package com.google.android.gms.internal.measurement;

public interface ScriptValue {
    ScriptValue UNDEFINED = new Constant("undefined", Double.NaN);
    ScriptValue EMPTY_STRING = new Constant("", 0d);
    ScriptValue NULL = new Constant("null", 0d);

    Double asNumber();

    String asString();

    final class Constant implements ScriptValue {
        final String text;
        final Double number;

        Constant(String text, Double number) {
            this.text = text;
            this.number = number;
        }

        public Double asNumber() { return number; }
        public String asString() { return text; }
    }
}
