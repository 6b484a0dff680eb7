// Stand-in for the measurement SDK's app metadata (not served): app id and consent string.
package app.analytics;

public class EventParams {
    public final String appId;
    public final String consentType;

    public EventParams(String appId, String consentType) {
        this.appId = appId;
        this.consentType = consentType;
    }
}
