/*
 * Holds a numeric error code and its message, both set in the constructor and read through the
 * getters.
 */
package app.location.model;

public class ErrorInfo {

    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
