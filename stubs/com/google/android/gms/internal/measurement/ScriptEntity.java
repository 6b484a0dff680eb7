// Stand-in for the measurement SDK interpreter's program entity (not served): a type code with a string, number, boolean or call.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class u30078u3007O08u3007u30070_2 {
    public int type;
    public String string;
    public Double number;
    public Boolean bool;
    public String functionName;
    public List<u30078u3007O08u3007u30070_2> args;

    public int 〇0oo0〇o() { return type; }
    public boolean 〇OO〇〇〇0() { return string != null; }
    public String 〇80o() { return string; }
    public boolean O〇oO() { return number != null; }
    public Double 〇O〇() { return number; }
    public boolean 〇8〇〇00() { return bool != null; }
    public Boolean O8() { return bool; }
    public List<u30078u3007O08u3007u30070_2> O〇() { return args; }
    public String 〇o8OOoO0() { return functionName; }
}
