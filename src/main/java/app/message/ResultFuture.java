package app.message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A reply that is waited for: the first set wins; get gives null when none came in time.
 */
public class ResultFuture {
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile String result;

    public synchronized void set(String value) {
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    public String get(long timeout, TimeUnit unit) {
        try {
            done.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
