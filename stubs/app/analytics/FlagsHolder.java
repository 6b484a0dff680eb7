// Stand-in for the measurement SDK's second flag holder (not served): flags are named by strings.
package app.analytics;

import java.util.Arrays;
import java.util.List;

public final class FlagsHolder {
    public static final String SERVICE_LOG_FLAG = "measurement.service.log_through_service";
    public static final String SYNC_FLAG = "measurement.sync.value";
    public static final List<String> ALL_FLAGS = Arrays.asList(SERVICE_LOG_FLAG, SYNC_FLAG);
    public static final List<String> FLAG_LIST = ALL_FLAGS;
    public static final List<String> FLAGS = ALL_FLAGS;
}
