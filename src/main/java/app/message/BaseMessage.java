/*
 * Base for request/reply messages. send registers a pending future and passes the body to the
 * shared MessageController under getKey(). A background worker then waits for the reply. Replies
 * come back through handle, which the controller calls for each incoming body; a non-null
 * transform result completes the pending futures. The tasks list is the state shared by the
 * sending thread, the reply path and the waiting worker.
 */
package app.message;

import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ObjectUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 消息基类
 */
public abstract class BaseMessage {
    private final static String TAG = "BaseMessage";
    /**
     * Pending futures, locked on the list itself whenever it is changed or iterated.
     */
    public final List<ResultFuture> tasks = new ArrayList<>();
    public int timeout = 10 * 1000;
    public MessageController controller;
    public ResultCallback resultCallback;

    public BaseMessage() {
        this(10 * 1000);
    }

    public BaseMessage(int timeout) {
        this.timeout = timeout;
        controller = MessageController.getInstance();
    }

    abstract public String getKey();

    abstract public String transform(String body);

    /**
     * Subclasses return null from transform for bodies they do not answer; only a non-null result
     * completes the pending futures, and that work runs on the disk executor rather than the
     * caller's thread.
     */
    public void handle(final String msgBody) {
        final String result = this.transform(msgBody);
        Logger.d(TAG, FeatureFlags.isDebug() ? "onHandle: " + result : "");

        if (result != null) {
            AppExecutors.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (tasks) {
                        for (ResultFuture task : tasks) {
                            task.set(result);
                            Logger.d(TAG, FeatureFlags.isDebug() ? "set: " + task.toString() : "");
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(result)) {
        }
    }

    public int send(final String msgBody) {
        // While a request is still waiting, this returns 1 without sending anything; 0 means the
        // request went out.
        if (tasks.size() > 0) {
            Logger.d(TAG, FeatureFlags.isDebug() ? "mFutureTasks =" + tasks.size() : "");
            return 1;
        }

        final ResultFuture future = new ResultFuture();
        synchronized (tasks) {
            tasks.add(future);
        }
        // Registered before sending so that a fast reply already reaches handle.
        controller.addMessage(this);
        controller.sendMessage(getKey(), msgBody);

        AppExecutors.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker for up to timeout milliseconds, 10000 by default; a null
                // result is reported as code 2.
                final String result = future.get(timeout, TimeUnit.MILLISECONDS);
                Logger.d(TAG, FeatureFlags.isDebug() ? "getResult: " + result + ", task:" + future.toString() : "");

                // result codes: 0 success, 1 fail, 2 no result within the timeout
                if (resultCallback != null) {
                    if (result == null) {
                        resultCallback.onResult(2, null);
                    } else if (ObjectUtils.equal(result, "success")) {
                        resultCallback.onResult(0, result);
                    } else if (ObjectUtils.equal(result, "fail")) {
                        resultCallback.onResult(1, result);
                    } else {
                        resultCallback.onResult(0, result);
                    }
                }

                controller.removeMessage(BaseMessage.this);

                // A timed-out future is completed with an empty string before it is dropped.
                if (result == null) {
                    future.set("");
                }

                // Emptying the list lets the next send on this instance go through instead of
                // returning 1.
                synchronized (tasks) {
                    tasks.remove(future);
                }
            }
        });

        return 0;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

}
