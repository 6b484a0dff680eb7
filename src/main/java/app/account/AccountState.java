package app.account;

import app.service.ServiceLocator;

/**
 * Whether the user has logged out of the account on this device (set by the menu's logout).
 */
public class AccountState {
    public static final AccountState instance = new AccountState();
    public boolean loggedOut;

    public static AccountState getInstance() {
        return instance;
    }

    /** A logout ends the SIP registration, as the login screen's logout does. */
    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
        if (loggedOut) {
            ServiceLocator.getInstance().postLogout(true);
        }
    }
}
