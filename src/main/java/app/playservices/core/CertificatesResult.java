package app.playservices.core;

import android.util.Log;

public class Status2 {
    public final int statusCode;

    public final Throwable cause;

    public final String statusMessage;

    public final boolean success;

    /**
     * Shared success instance with status code 3. getSuccess always returns this same object.
     */
    public static final Status2 SUCCESS = new Status2(true, 3, 1, null, null);

    public static Status2 getSuccess() {
        return SUCCESS;
    }

    /**
     * Builds a success result carrying the caller's code, with no message or cause.
     */
    public static Status2 fromCode(final int statusCode) {
        return new Status2(true, statusCode,1, null, null);
    }

    /**
     * Builds a failure with status code 1 and no cause.
     */
    public static Status2 fromMessage(final String statusMessage) {
        return new Status2(false, 1, 5, statusMessage, null);
    }

    public static Status2 fromDetails(final int statusCode, final int level, final String statusMessage, final Throwable cause) {
        return new Status2(false, statusCode, level, statusMessage, cause);
    }

    public static Status2 fromMessageAndCause(final String statusMessage, final Throwable cause) {
        return Status2.fromDetails(1, 5, statusMessage, cause);
    }

    public Status2(final boolean success, final int statusCode, final int level, final String statusMessage, final Throwable cause) {
        this.success = success;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.cause = cause;
    }

    // Ignores its arguments and always builds a plain failure result.
    public Status2(final boolean success, final int statusCode, final int level, final String statusMessage, final Throwable cause,
            final ConstructorMarker marker) {
        this(false, 1, 5, null, null);
    }

    public String getMessage() {
        return this.statusMessage;
    }

    public final void logIfFailed() {
        // Logs only failures, and only when the tag is enabled at DEBUG (3).
        if (!this.success && Log.isLoggable(TAG, 3)) {
            if (this.cause != null) {
                Log.d(TAG, (String)this.getMessage(), this.cause);
            } else {
                Log.d(TAG, (String)this.getMessage());
            }
        }
    }

    /**
     * This tag is 22 characters long. Log.isLoggable rejects tags over 23 characters on older
     * Android releases.
     */
    static final String TAG = "GoogleCertificatesRslt";
}
