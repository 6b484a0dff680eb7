/*
 * Robolectric tests for small measurement tasks and callables that each act on one shared
 * InitializerConfig, or on a ServiceHost built from it. Each test builds a task, runs it directly
 * on the test thread, then inspects the runtime's session manager, storage, event log, logger or
 * service store. Work a task hands to the scheduler is awaited by submitting an empty task to the
 * same executor and blocking on its future.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh runtime; host shares
     * it, so service calls and log paths land in the same state the assertions read.
     */
    final InitializerConfig runtime = new InitializerConfig(RuntimeEnvironment.getApplication());
    final ServiceHost host = new ServiceHost(runtime);

    @Test
    public void goingToBackgroundLogsEngagementOnTheWorkerAndEndsTheSession() throws Exception {
        // The last session time and the auto-background flag are set before the task runs, since
        // it reads both.
        runtime.getSessionManager().lastTime = 1000;
        runtime.getConfig().flags.add(Flags.AUTO_BACKGROUND_FLAG);
        runtime.appInstanceId = "iid-1";
        new TimeTask(new MeasurementOwner(runtime), 5000, 6000).run();
        // Waits for an empty task submitted after the TimeTask's work, so the logged event and
        // storage updates are in place before the assertions.
        runtime.getScheduler().executor.submit(() -> { }).get();

        Object[] event = runtime.getEvents().logged.get(0);
        // Origin "auto", event "_ab" and the task's first time, 5000, as the timestamp.
        assertEquals(Arrays.asList("auto", "_ab", 5000L), Arrays.asList(event).subList(0, 3));
        Bundle params = (Bundle) event[3];
        assertEquals(5000L, params.getLong("_et"));
        assertEquals("iid-1", params.getString("value"));
        // The task's second argument, 6000, becomes the session end time.
        assertEquals(6000, runtime.getSessionManager().endTime);
        assertTrue(runtime.getStorage().appBackgrounded.getValue());
    }

    @Test
    public void sessionTimeoutIsStoredAndResetsClearWhatIsPending() {
        // The timeout given to the task is written to storage unchanged.
        new SessionTimeoutTask(new ServiceHolder(runtime), 60000).run();
        assertEquals(60000, runtime.getStorage().sessionTimeout.getValue());

        ConnectionHolder screens = new ConnectionHolder(runtime);
        // A pending reset callback is planted so the test can see the reset task clear it.
        screens.pendingReset = () -> { };
        // The reset records its time, 7000, in the session manager and drops the pending callback.
        new SessionResetTask(screens, 7000).run();
        assertEquals(7000, runtime.getSessionManager().resetTime);
        assertNull(screens.pendingReset);

        screens.pendingConfig = new EventConfig();
        // The delayed reset records its time, 8000, clears the pending config and leaves no
        // current tracker.
        new DelayedResetTask(screens, new EventConfig(), 8000).run();
        assertEquals(8000, screens.appliedTime);
        assertNull(screens.pendingConfig);
        assertNull(runtime.getTracker().current);
    }

    @Test
    public void appInstanceIdNeedsStoredAndGivenConsentAndPropertyLookupsInitialiseFirst() throws Exception {
        runtime.appInstanceId = "iid-7";
        // The same app id with consent "G111" yields the id; "G110" yields null.
        assertEquals("iid-7", new AppInstanceIdReadCallable(runtime, new EventParams("app1", "G111")).call());
        assertNull(new AppInstanceIdReadCallable(runtime, new EventParams("app1", "G110")).call());
        // Once "G100" is stored for app1, even the given "G111" yields null, so both stored and
        // given consent must allow it.
        runtime.consent.put("app1", "G100");
        assertNull(new AppInstanceIdReadCallable(runtime, new EventParams("app1", "G111")).call());

        List user = Arrays.asList("u");
        List conditional = Arrays.asList("c");
        // Both property stores are keyed by package, app and name joined with slashes.
        host.service.store.user.put("pkg/app/name", user);
        host.service.store.conditional.put("pkg/app/name", conditional);
        // The fetch callable returns the user-property list and the plain callable the conditional
        // one, checked by identity.
        assertSame(user, new AppInstanceIdFetchCallable(host, "pkg", "app", "name").call());
        assertSame(conditional, new AppInstanceIdCallable(host, "pkg", "app", "name").call());
    }

    @Test
    public void consentEventAndSyncTasksReachTheService() {
        AppEntry entry = new AppEntry();
        new ConsentUpdateTask(host, entry, "G101").run();
        assertEquals("G101", host.service.entries.get(entry));

        EventParams params = new EventParams("app1", "G111");
        // The first run, without SERVICE_LOG_FLAG, logs through the "internal" path; the second,
        // with it, through "service".
        new ServiceTask(host, entry, params).run();
        runtime.getConfig().flags.add(FlagsHolder.SERVICE_LOG_FLAG);
        new ServiceTask(host, entry, params).run();
        assertEquals(Arrays.asList("internal", "service"), host.logPaths);

        runtime.getAppInfo().appId = "app1";
        // Sync values are keyed by app id, a slash and the flag name.
        runtime.getSyncService().values.put("app1/" + FlagsHolder.SYNC_FLAG, "on");
        AtomicReference result = new AtomicReference();
        new SyncResultTask(new ServiceHolder(runtime), result).run();
        assertEquals("on", result.get());
    }

    @Test
    public void defaultParametersGoToTheBoundServiceAndFailuresAreLogged() {
        AppMeasurementHost client = new AppMeasurementHost(runtime);
        EventParams params = new EventParams("app1", "G111");
        Bundle defaults = new Bundle();
        // No service is bound yet, so the send fails and the fixed failure message is logged.
        new ParamsSendTask(client, params, defaults).run();
        assertEquals("Failed to send default event parameters to service", runtime.getLogger().messages.get(0));

        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy stands in for the service: it records each call's arguments and throws
        // RemoteException from the second call on.
        client.service = (IMeasurementService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMeasurementService.class}, (proxy, method, args) -> {
                    calls.add(args);
                    if (calls.size() > 1) throw new RemoteException("gone");
                    return null;
                });
        new ParamsSendTask(client, params, defaults).run();
        // The defaults bundle comes first and the params second, both passed through by identity.
        assertSame(defaults, calls.get(0)[0]);
        assertSame(params, calls.get(0)[1]);
        new ParamsSendTask(client, params, defaults).run();
        // The logged failure ends with the RemoteException's message.
        assertTrue(runtime.getLogger().messages.get(1).endsWith("gone"));
    }
}
