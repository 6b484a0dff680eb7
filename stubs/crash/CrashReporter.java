// Stand-in for the hosted crash-reporting service (not served): keeps reports in memory while collection is on.
package crash;

import java.util.ArrayList;
import java.util.List;

public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();
    public boolean collectionEnabled = true;
    public final List<String> reports = new ArrayList<>();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void recordException(Throwable t) {
        if (collectionEnabled) reports.add(String.valueOf(t));
    }

    public synchronized void log(String msg) {
        if (collectionEnabled) reports.add(msg);
    }
}
