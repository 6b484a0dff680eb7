// Stand-in for the measurement SDK's service side (not served): property store, entry updates, event queue and the two log paths.
package app.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceHost {
    public final MeasurementContext runtime;
    public final Service service = new Service();
    public final List<String> logPaths = new ArrayList<>();

    public ServiceHost(MeasurementContext runtime) {
        this.runtime = runtime;
    }

    public AppEntry prepareEntry(AppEntry entry, EventParams params) {
        return entry;
    }

    public void logEvent(AppEntry entry, EventParams params) {
        logPaths.add("service");
    }

    public void logEventInternal(AppEntry entry, EventParams params) {
        logPaths.add("internal");
    }

    public static final class Service {
        public boolean initialized;
        public final Store store = new Store(this);
        public final Map<AppEntry, String> entries = new HashMap<>();
        public final List<EventParams> queue = new ArrayList<>();

        public void ensureInitialized() {
            initialized = true;
        }

        public Store getAppMeasurement() {
            return store;
        }

        public void updateAppEntry(AppEntry entry, String value) {
            check();
            entries.put(entry, value);
        }

        public void enqueueEvent(EventParams params) {
            check();
            queue.add(params);
        }

        void check() {
            if (!initialized) throw new IllegalStateException("Not initialized");
        }
    }

    /** Properties per package, "package/origin/name" keyed. */
    public static final class Store {
        final Service service;
        Store(Service service) { this.service = service; }
        public final Map<String, List> conditional = new HashMap<>();
        public final Map<String, List> user = new HashMap<>();

        public List getConditionalUserProperties(String packageName, String origin, String name) {
            service.check();
            return conditional.getOrDefault(packageName + "/" + origin + "/" + name, Collections.emptyList());
        }

        public List getUserProperties(String packageName, String origin, String name) {
            service.check();
            return user.getOrDefault(packageName + "/" + origin + "/" + name, Collections.emptyList());
        }
    }
}
