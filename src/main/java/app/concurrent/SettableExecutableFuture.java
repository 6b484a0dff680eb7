package app.concurrent;

import androidx.work.impl.utils.futures.AbstractFuture;

import java.util.concurrent.Executor;

/**
 * An ExecutableFuture completed by set; its listeners run on their executors
 * when it completes.
 */
public final class SettableExecutableFuture extends AbstractFuture implements ExecutableFuture {

    @Override
    public void execute(Runnable runnable, Executor executor) {
        addListener(runnable, executor);
    }

    @Override
    public boolean set(Object value) {
        return super.set(value);
    }
}
