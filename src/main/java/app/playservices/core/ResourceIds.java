/*
 * Re-exposes one Play Services string resource id as a constant of this class.
 */
package app.playservices.core;

import com.google.android.gms.common.R;

public abstract class ResourceIds {
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
}
