// Stand-in for the measurement SDK's dynamite callback (not served).
package app.analytics;

public interface DynamiteCallback {
}
