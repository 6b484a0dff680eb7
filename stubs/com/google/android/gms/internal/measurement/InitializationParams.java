// Stand-in for the measurement SDK's initialisation parcel (not served): app id, names, switch, first-open time, instance id and extras.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class u30070o_2 {
    public String Oo;
    public String O〇80Oo0O;
    public String oo0〇OO〇O8;
    public boolean OO〇8;
    public long 〇00oOOo;
    public String O〇o8ooOo〇;
    public Bundle o0o8〇;
}
