// Stand-in for the measurement SDK's flag holder (not served): flags are named by strings.
package app.analytics;

import java.util.Arrays;
import java.util.List;

public final class Flags {
    public static final String AUTO_BACKGROUND_FLAG = "measurement.engagement_time_on_background";
    public static final List<String> ALL_FLAGS = Arrays.asList(AUTO_BACKGROUND_FLAG);
}
