// Stand-in for the measurement SDK's service hub (not served): logger, worker scheduler, config, storage and event sinks.
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeasurementContext {
    public final Log log = new Log();
    public final Scheduler scheduler = new Scheduler();
    public final Config config = new Config();
    public final AppPreferences storage;
    public final Events events = new Events();
    public final Sessions sessionManager = new Sessions();
    public final Tracker tracker = new Tracker();
    public final SyncService syncService = new SyncService();
    public final Identity appInfo = new Identity();
    public String appInstanceId;
    public int created;
    public int initialized;

    public MeasurementContext(Context context) {
        storage = new AppPreferences(context.getSharedPreferences("measurement", Context.MODE_PRIVATE));
    }

    public Log getLogger() { return log; }
    public Scheduler getScheduler() { return scheduler; }
    public Config getConfig() { return config; }
    public AppPreferences getStorage() { return storage; }
    public Events getEvents() { return events; }
    public Sessions getSessionManager() { return sessionManager; }
    public Tracker getTracker() { return tracker; }
    public SyncService getSyncService() { return syncService; }
    public Identity getAppInfo() { return appInfo; }
    public MeasurementContext getDeviceInfo() { return this; }
    public String getAppInstanceId(boolean create) { return appInstanceId; }
    public void onManagerCreated() { created++; }
    public void onManagerInitialized() { initialized++; }

    /** Log levels; every line goes to messages. */
    public static final class Log {
        public final List<String> messages = new ArrayList<>();
        public final Channel channel = new Channel(messages);
        public Channel info() { return channel; }
        public Channel warn() { return channel; }
        public Channel warning() { return channel; }
        public Channel error() { return channel; }
        public Channel verbose() { return channel; }
    }

    public static final class Channel {
        final List<String> messages;
        Channel(List<String> messages) { this.messages = messages; }
        public void log(String message) { messages.add(message); }
        public void log(String message, Object value) { messages.add(message + ": " + value); }
        public void logWithValue(String message, Object value) { log(message, value); }
    }

    /** One worker thread; per-app state may only be touched on it. */
    public static final class Scheduler {
        public Thread worker;
        public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> worker = new Thread(r, "measurement-worker"));
        public void post(Runnable task) { executor.execute(task); }
        public void checkOnWorkerThread() {
            if (Thread.currentThread() != worker) throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /** Measurement switch plus the set of flags turned on for all apps. */
    public static final class Config {
        public boolean enabled;
        public final Set<String> flags = new HashSet<>();
        public boolean isEnabled() { return enabled; }
        public boolean isEnabled(String appId, String flag) { return flags.contains(flag); }
        public boolean isFeatureEnabled(String appId, String flag) { return isEnabled(appId, flag); }
    }

    /** Events logged, kept in order as origin/name/time/params. */
    public static final class Events {
        public final List<Object[]> logged = new ArrayList<>();
        public void logEvent(String origin, String name, long time, Bundle params) {
            logged.add(new Object[]{origin, name, time, params});
        }
    }

    /** Session clock: engagement starts at lastTime; a session ends at endTime. */
    public static final class Sessions {
        public long lastTime;
        public long lastActivityTime;
        public long endTime = -1;
        public long resetTime = -1;
        public boolean initialized = true;
        public void setLastTime(long time) { lastActivityTime = time; }
        public void endSession(boolean forced, boolean engagementLogged, long time) { endTime = time; }
        public void resetAt(long time) { resetTime = time; lastTime = time; }
        public void assertInitialized() {
            if (!initialized) throw new IllegalStateException("Not initialized");
        }
    }

    public static final class Tracker {
        public Object current;
        public void setCurrent(Object entry) { current = entry; }
    }

    public static final class Identity {
        public String appId;
        public String getAppId() { return appId; }
    }

}
