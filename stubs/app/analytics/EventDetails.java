// Stand-in for the measurement SDK's event parcel (not served).
package app.analytics;

public class EventDetails {
}
