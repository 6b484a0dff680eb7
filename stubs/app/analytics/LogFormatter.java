// Stand-in for the measurement SDK's log formatter (not served): app ids are logged as given.
package app.analytics;

public final class LogFormatter {
    public static Object formatId(String id) {
        return id;
    }
}
