/*
 * Contract for registering an EventHandler for an event class; registerOn also takes an Executor.
 */
package app.location.api;

import java.util.concurrent.Executor;

public interface Subscriber {
    void register(Class type, EventHandler callback);

    void registerOn(Class type, Executor executor, EventHandler callback);
}
