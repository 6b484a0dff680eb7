// Stand-in for the measurement SDK interpreter's program entity (not served): a type code with a string, number, boolean or call.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class ScriptEntity {
    public int type;
    public String string;
    public Double number;
    public Boolean bool;
    public String functionName;
    public List<ScriptEntity> args;

    public int getType() { return type; }
    public boolean hasString() { return string != null; }
    public String getString() { return string; }
    public boolean hasNumber() { return number != null; }
    public Double getNumber() { return number; }
    public boolean hasBoolean() { return bool != null; }
    public Boolean getBoolean() { return bool; }
    public List<ScriptEntity> getArgs() { return args; }
    public String getFunctionName() { return functionName; }
}
