// Stand-in for the measurement SDK's component base (not served): holds the hub.
package app.analytics;

public abstract class BaseInitializer {
    public final InitializerConfig config;

    public BaseInitializer(InitializerConfig config) {
        this.config = config;
    }
}
