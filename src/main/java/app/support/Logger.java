/*
 * Sends app log lines to Android's log under one fixed tag, only when FeatureFlags enables
 * logging, optionally passing the message through CryptoUtil first; error lines also go to
 * CrashReporter.
 */
package app.support;

import android.util.Log;

import crash.CrashReporter;

public abstract class Logger {

    /**
     * Turns CrashReporter collection on or off, independently of FeatureFlags.
     */
    public static void setReportEnabled(boolean enabled) {
        CrashReporter.getInstance().setCollectionEnabled(enabled);
    }

    public static String getTag(){
        return "[Examplesoft]";
    }

    /**
     * Prefixes the process id and caller tag, so pid 1234, tag "Net" and msg "ok" give
     * "[Pid:1234][Net] ok".
     */
    public static String formatMessage(String tag, String msg) {
        return "[Pid:" + android.os.Process.myPid() + "][" + tag + "] " + msg;
    }

    public static void i(String tag, String msg) {
        if(FeatureFlags.isEnabled()) {
            if(FeatureFlags.isLogEncryptionEnabled()) {
                Log.i(getTag(), formatMessage(tag, CryptoUtil.encryptForUrl(msg)));
            } else {
                Log.i(getTag(), formatMessage(tag, msg));
            }
        }
    }

    public static void e(String tag, String msg) {
        if(FeatureFlags.isEnabled()) {
            if(FeatureFlags.isLogEncryptionEnabled()) {
                // In both branches the crash report gets the formatted message without CryptoUtil
                // applied, while the log line gets the bare or encrypted message.
                String finalMsg = formatMessage(tag, msg);
                Log.e(getTag(), CryptoUtil.encryptForUrl(msg));
                reportError(true, finalMsg);
            } else {
                String finalMsg = formatMessage(tag, msg);
                Log.e(getTag(), msg);
                reportError(true, finalMsg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if(FeatureFlags.isEnabled()) {
            if(FeatureFlags.isLogEncryptionEnabled()) {
                Log.d(getTag(), formatMessage(tag, CryptoUtil.encryptForUrl(msg)));
            } else {
                Log.d(getTag(), formatMessage(tag, msg));
            }
        }
    }

    public static void w(String tag, String msg) {
        if(FeatureFlags.isEnabled()) {
            if(FeatureFlags.isLogEncryptionEnabled()) {
                Log.w(getTag(), formatMessage(tag, CryptoUtil.encryptForUrl(msg)));
            } else {
                Log.w(getTag(), formatMessage(tag, msg));
            }
        }
    }

    /**
     * True wraps the text in a new Throwable and records it as an exception; false only adds it to
     * CrashReporter's log.
     */
    public static void reportError(boolean isException, String msg) {
        if(isException) {
            CrashReporter.getInstance().recordException(new Throwable(msg));
        } else {
            CrashReporter.getInstance().log(msg);
        }
    }
}
