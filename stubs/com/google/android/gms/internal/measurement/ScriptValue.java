// Stand-in for the measurement SDK interpreter's value type (not served): a value read as a number or as text.
package com.google.android.gms.internal.measurement;

public interface u30078u30070_2 {
    u30078u30070_2 O8〇oO8〇88 = new Constant("undefined", Double.NaN);
    u30078u30070_2 〇o〇0O〇0O = new Constant("", 0d);
    u30078u30070_2 〇Ooo = new Constant("null", 0d);

    Double 〇o0〇o0();

    String 〇oO();

    final class Constant implements u30078u30070_2 {
        final String text;
        final Double number;

        Constant(String text, Double number) {
            this.text = text;
            this.number = number;
        }

        public Double 〇o0〇o0() { return number; }
        public String 〇oO() { return text; }
    }
}
