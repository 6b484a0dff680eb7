// Stand-in for the measurement SDK's event callback (not served).
package app.analytics;

public interface EventCallback {
}
