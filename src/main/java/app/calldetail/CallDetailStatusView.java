package app.calldetail;

import app.session.LoginLifecycle;

/**
 * Adds status-code and path display to the login lifecycle.
 */
public interface CallDetailStatusView extends LoginLifecycle {
    void showStatusCode(int status);
    void showPath(String path);

}
