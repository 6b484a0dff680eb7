package app.task;

/**
 * 任务回调
 */
public interface TaskCallback {
    /**
     * Callback made by TaskFactory; execute receives the task together with its error handler.
     */
    void execute(Task task, ErrorHandler errorHandler);

    void onComplete(Task task);
}
