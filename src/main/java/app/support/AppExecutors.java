/*
 * Lazily builds and hands out three process-wide executors: a bounded pool for disk work, an
 * elastic pool for network work, and one that runs tasks on the Android main thread. Pool sizes
 * are fixed once from the processor count when the class loads. Every getter is static
 * synchronized, so all three share the class lock. Each pool is created on the first call and the
 * same one is returned afterwards. Idle threads, core ones included, exit after 15 seconds.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AppExecutors {
    public final static int cpuCount = Runtime.getRuntime().availableProcessors();
    public final static boolean manyCores = cpuCount >= 8;
    /**
     * Example: 4 processors give manyCores false, a core size of max(2, 2) = 2 and a maximum of 4
     * * 2 + 1 = 9; 8 processors give 8 and 24.
     */
    public final static int corePoolSize = manyCores ? cpuCount : Math.max(2, cpuCount / 2);
    public final static int maxPoolSize =  manyCores ? cpuCount * 3 : cpuCount * 2 + 1;
    public static AtomicBoolean diskInitialized = new AtomicBoolean(false);
    public static Executor diskIoExecutor = null;
    public static AtomicBoolean networkInitialized = new AtomicBoolean(false);
    public static Executor networkExecutor = null;
    public static MainThreadExecutor mainExecutor;

    public synchronized static Executor getDiskIoExecutor() {
        final int KEEP_ALIVE_TIME = 15;
        // compareAndSet lets exactly one caller build the pool; synchronized keeps the others
        // from returning before it is assigned.
        if (diskInitialized.compareAndSet(false, true)) {
            // Up to 64 tasks wait in the queue before threads beyond the core size start. Once the
            // queue is full and maxPoolSize threads are busy, the default abort policy makes
            // execute throw RejectedExecutionException.
            diskIoExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(64),
                    new ThreadFactory() {
                        public final AtomicInteger counter = new AtomicInteger(1);
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "Disk IO #" + counter.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) diskIoExecutor).allowCoreThreadTimeOut(true);
        }
        if (diskIoExecutor != null) {
            // Pool state goes into the log only when the feature flag is on; otherwise an empty
            // message is passed.
            Logger.d("AppExecutors", FeatureFlags.isEnabled() ? diskIoExecutor.toString() : "");
        }
        return diskIoExecutor;
    }

    public synchronized static Executor getNetworkExecutor() {
        final int KEEP_ALIVE_TIME = 15;
        if (networkInitialized.compareAndSet(false, true)) {
            // A SynchronousQueue holds nothing, so each task goes to an idle thread or a new one.
            // With a maximum of Integer.MAX_VALUE, tasks are in practice never rejected.
            networkExecutor = new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE,
                    KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    new ThreadFactory() {
                        public final AtomicInteger counter = new AtomicInteger(1);
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "NetWork IO #" + counter.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) networkExecutor).allowCoreThreadTimeOut(true);
        }
        if (networkExecutor != null) {
            Logger.d("AppExecutors", FeatureFlags.isEnabled() ? networkExecutor.toString() : "");
        }
        return networkExecutor;
    }

    public synchronized static MainThreadExecutor getMainExecutor() {
        if(mainExecutor == null) {
            mainExecutor = new MainThreadExecutor();
        }
        return mainExecutor;
    }

    public static class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable r) {
            // Run inline when already on the main thread, otherwise post to it
            if(Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                handler.post(r);
            }
        }

        /**
         * Always posts, even from the main thread; the delay is in milliseconds.
         */
        public void executeDelayed(@NonNull Runnable runnable, int delay) {
            handler.postDelayed(runnable, delay);
        }
    }
}
