// Stand-in for the measurement SDK's consent state (not served): a consent string ending in '0' denies analytics storage.
package app.analytics;

public final class ConsentSettings {
    public final boolean granted;

    public ConsentSettings(boolean granted) {
        this.granted = granted;
    }

    public static ConsentSettings consentFor(String consent) {
        return new ConsentSettings(consent == null || !consent.endsWith("0"));
    }

    public boolean isGranted() {
        return granted;
    }
}
