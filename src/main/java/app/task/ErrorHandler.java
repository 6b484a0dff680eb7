package app.task;

public interface ErrorHandler {
    /**
     * Receives exceptions; passed to TaskCallback.execute.
     */
    void onError(Exception exception);
}
