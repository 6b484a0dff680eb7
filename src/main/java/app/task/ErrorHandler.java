package app.task;

public interface ErrorHandler {
    /**
     * Receives exceptions; passed to TaskCallback.schedule.
     */
    void onError(Exception exception);
}
