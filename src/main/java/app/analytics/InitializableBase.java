/*
 * A base for components that are initialized exactly once. Construction notifies the shared
 * config. initialize runs the subclass hook, notifies the config again and then sets the flag.
 */
package app.analytics;

public abstract class InitializableBase extends BaseInitializer {

    public boolean initialized;

    public InitializableBase(InitializerConfig initializerConfig) {
        super(initializerConfig);
        config.onComponentCreated();
    }

    public abstract boolean onInitialize();

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is set only after onInitialize and the config notification return, so if either
     * throws, a retry is allowed. The boolean result of onInitialize is ignored, and a second call
     * throws.
     */
    public final void initialize() {
        if (!this.initialized) {
            onInitialize();
            config.onComponentInitialized();
            this.initialized = true;
        }
        else {
            throw new IllegalStateException("Can't initialize twice");
        }
    }

    public final void checkInitialized() {
        if (!this.isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
