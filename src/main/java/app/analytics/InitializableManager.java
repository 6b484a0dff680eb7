/*
 * Base for managers with a one-time initialization: both creation and initialization are reported
 * to the shared measurement context, and checkInitialized guards work until the flag is set.
 */
package app.analytics;

public abstract class InitializableManager extends ManagerBase {
    public boolean initialized;

    public InitializableManager(MeasurementContext measurementContext) {
        super(measurementContext);
        this.measurementContext.onManagerCreated();
    }

    public final void checkInitialized() {
        if (!this.isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final boolean isInitialized() {
        if (this.initialized) {
            return true;
        }
        return false;
    }

    public void onInitialize() {
    }

    /**
     * Runs the subclass hook before reporting and setting the flag, so a hook that throws leaves
     * the manager uninitialized.
     */
    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        this.onInitialize();
        this.measurementContext.onManagerInitialized();
        this.initialized = true;
    }

    /**
     * Marks the manager ready without running onInitialize, but only when needsInitialization
     * returns false; otherwise the flag stays unset.
     */
    public final void initializeIfNeeded() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!this.needsInitialization()) {
            this.measurementContext.onManagerInitialized();
            this.initialized = true;
        }
    }

    public abstract boolean needsInitialization();
}
