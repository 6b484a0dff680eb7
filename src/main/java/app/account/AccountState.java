package app.account;

/**
 * Whether the user has logged out of the account on this device (set by the menu's logout).
 */
public class AccountState {
    public static final AccountState instance = new AccountState();
    public boolean loggedOut;

    public static AccountState getInstance() {
        return instance;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }
}
