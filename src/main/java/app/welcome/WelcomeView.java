/*
 * Actions the welcome model calls back on its screen.
 */
package app.welcome;

import app.session.Callback;

public interface WelcomeView extends Callback {
    void checkAndRequestPermissions();
    void showPrivacyDialog();
}
