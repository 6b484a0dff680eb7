package app.message;

/**
 * Outcome of a BaseMessage: code 0 success, 1 fail, 2 no reply within the timeout.
 */
public interface ResultCallback {
    void onResult(int code, String result);
}
