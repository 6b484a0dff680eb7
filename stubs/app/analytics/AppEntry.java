// Stand-in for the measurement SDK's event or property entry (not served).
package app.analytics;

public class AppEntry {
}
