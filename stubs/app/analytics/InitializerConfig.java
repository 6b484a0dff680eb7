// Stand-in for the measurement SDK's service hub as components see it (not served): consent per app and the app instance id.
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InitializerConfig extends MeasurementContext {
    public final Map<String, String> consent = new HashMap<>();

    public InitializerConfig(Context context) {
        super(context);
    }

    public ConsentSettings getConsentState(String appId) {
        return ConsentSettings.consentFor(consent.get(appId));
    }

    public Reader getAppInstanceId(EventParams params) {
        return new Reader();
    }

    public void onComponentCreated() { onManagerCreated(); }

    public void onComponentInitialized() { onManagerInitialized(); }

    public final class Reader {
        public String read() {
            return appInstanceId;
        }
    }
}
