package app.location.api;

import java.util.concurrent.Executor;

/**
 * Callbacks are keyed by raw Class type; registerOn also takes an Executor.
 */
public interface LbsListenerRegistry {
    void register(Class type, LbsCallback callback);

    void registerOn(Class type, Executor executor, LbsCallback callback);
}
