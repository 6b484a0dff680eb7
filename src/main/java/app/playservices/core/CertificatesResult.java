/*
 * Describes the outcome of a certificate check as a success flag, a status code, a message and an
 * optional cause. Static factories build either successes, which carry no message, or failures.
 * logIfFailed writes failures to the debug log under TAG.
 */
package app.playservices.core;

import android.util.Log;

public class CertificatesResult {
    public final int statusCode;

    public final Throwable cause;

    public final String statusMessage;

    public final boolean success;

    /**
     * Shared success instance; getSuccess returns this same object on every call.
     */
    public static final CertificatesResult SUCCESS = new CertificatesResult(true, 3, 1, null, null);

    public static CertificatesResult getSuccess() {
        return SUCCESS;
    }

    public static CertificatesResult fromCode(final int statusCode) {
        return new CertificatesResult(true, statusCode,1, null, null);
    }

    /**
     * Builds a failure with status code 1 and no cause.
     */
    public static CertificatesResult fromMessage(final String statusMessage) {
        return new CertificatesResult(false, 1, 5, statusMessage, null);
    }

    public static CertificatesResult fromDetails(final int statusCode, final int level, final String statusMessage, final Throwable cause) {
        return new CertificatesResult(false, statusCode, level, statusMessage, cause);
    }

    /**
     * Same as fromMessage but keeps the throwable, so logIfFailed prints its stack trace.
     */
    public static CertificatesResult fromMessageAndCause(final String statusMessage, final Throwable cause) {
        return CertificatesResult.fromDetails(1, 5, statusMessage, cause);
    }

    public CertificatesResult(final boolean success, final int statusCode, final int level, final String statusMessage, final Throwable cause) {
        this.success = success;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.cause = cause;
    }

    // Ignores its arguments and always builds a plain failure result.
    public CertificatesResult(final boolean success, final int statusCode, final int level, final String statusMessage, final Throwable cause,
            final ConstructorMarker marker) {
        this(false, 1, 5, null, null);
    }

    public String getMessage() {
        return this.statusMessage;
    }

    public final void logIfFailed() {
        // Logs only failures, and only when the tag is enabled at DEBUG.
        if (!this.success && Log.isLoggable(TAG, Log.DEBUG)) {
            // With a cause, the three-argument Log.d overload is used so the stack trace is logged
            // too.
            if (this.cause != null) {
                Log.d(TAG, this.getMessage(), this.cause);
            } else {
                Log.d(TAG, this.getMessage());
            }
        }
    }

    /**
     * At 22 characters the tag fits the 23-character limit that Log.isLoggable enforces on older
     * Android versions.
     */
    static final String TAG = "GoogleCertificatesRslt";
}
