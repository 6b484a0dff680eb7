/*
 * Welcome-screen state: login status, terms flag, first-entry flag.
 */
package app.welcome;

import app.session.LoginLifecycle;

public interface WelcomeModel extends LoginLifecycle {
    boolean isLoggedIn();

    void setReadTerms(boolean readTerms);

    void saveTermsRead();

    boolean isFirstEnter();
}
