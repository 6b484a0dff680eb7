package app.task;

/**
 * 任务回调
 */
public interface TaskCallback {
    /**
     * Callback made by TaskFactory; schedule receives the task together with its error handler.
     */
    void schedule(Task task, ErrorHandler errorHandler);

    void send(Task task);
}
