/*
 * Runnable that fetches one sync value for the current app id and hands it to a waiting thread
 * through a shared AtomicReference.
 */
package app.analytics;

import java.util.concurrent.atomic.AtomicReference;

public final class SyncResultTask implements Runnable {

    public final            ServiceHolder         owner;
    public final            AtomicReference result;

    public SyncResultTask(ServiceHolder serviceHolder, AtomicReference atomicReference) {
        this.owner = serviceHolder;
        this.result = atomicReference;
    }

    @Override
    public final void run() {
        // Holding the reference's monitor is required for notify and pairs with a waiter
        // synchronized on the same object; the finally block still wakes that waiter if the lookup
        // throws, leaving the value unchanged.
        synchronized (this.result) {
            try {
                MeasurementContext context = this.owner.context;
                SyncService syncService = context.getSyncService();
                String appId = context.getAppInfo()
                        .getAppId();
                this.result.set(syncService.getValue(appId, FlagsHolder.SYNC_FLAG));
            } finally {
                // Wakes the thread waiting for the result
                this.result.notify();
            }
        }
    }
}
