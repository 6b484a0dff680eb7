// Stand-in for the measurement SDK's screen entry (not served).
package app.analytics;

public class EventConfig {
}
