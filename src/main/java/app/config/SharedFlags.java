/*
 * A process-wide boolean switch, false until code assigns enabled directly.
 */
package app.config;

public abstract class SharedFlags {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
