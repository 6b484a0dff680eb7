/*
 * Tracks whether any of the app's activities is visible by counting activity start and stop
 * callbacks from the Application, held in one shared instance. init must run once with the
 * Application before isAppForeground can report anything but false. It notifies the listener
 * passed to init only when the count crosses between zero and nonzero.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker {
    public static ForegroundTracker instance = null;
    public int startedCount = 0;
    public boolean isForeground = false;
    public Application application;
    public ForegroundListener listener;
    /**
     * Lazily creates the single shared tracker; synchronized so that concurrent first calls get
     * the same object.
     */
    public static synchronized ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean is_front);
    }

    public boolean isAppForeground() {
        return isForeground;
    }

    /**
     *
     * @param application App
     * @param listener notified when the app switches in/out of foreground, with true when in foreground
     */
    public void init(Application application, ForegroundListener listener) {

        this.application = application;
        this.setListener(listener);
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // The state flips only on the zero crossing: A starts (1, foreground, notified), B
                // starts (2, no change), A stops (1, no change), B stops (0, background,
                // notified).
                if(isForeground != startedCount > 0){
                    isForeground = startedCount > 0;
                    // The message is built only when FeatureFlags allows logging; otherwise an
                    // empty string is passed.
                    Logger.d("AppLifeCycle", FeatureFlags.isEnabled() ? "is Fore:" + isForeground: "");
                    if(listener != null){
                        listener.onForegroundChanged(isForeground);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // current foreground activity
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // current background activity
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Mirrors the start handler; Android starts a new activity before stopping the old
                // one, so moving between activities never drops the count to zero.
                startedCount--;
                if(isForeground != startedCount > 0){
                    isForeground = startedCount > 0;
                    Logger.d("AppLifeCycle", FeatureFlags.isEnabled() ? "is Fore:" + isForeground: "");
                    if(listener != null) {
                        listener.onForegroundChanged(isForeground);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("AppLifeCycle", FeatureFlags.isEnabled() ? "onActivityDestroyed: " + activity.getClass().getSimpleName() : "");
            }
        });
    }

    public final void setListener(ForegroundListener listener) {
        this.listener = listener;
    }
}
