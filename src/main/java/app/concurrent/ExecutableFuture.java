/*
 * Future that can also be told to run a Runnable on a given Executor.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutableFuture extends Future {

    void execute(Runnable runnable, Executor executor);
}
