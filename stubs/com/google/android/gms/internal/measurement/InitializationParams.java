// Stand-in for the measurement SDK's initialisation parcel (not served): app id, names, switch, first-open time, instance id and extras.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class InitializationParams {
    public String appId;
    public String appName;
    public String packageName;
    public boolean enabled;
    public long firstOpenTime;
    public String appInstanceId;
    public Bundle extras;
}
