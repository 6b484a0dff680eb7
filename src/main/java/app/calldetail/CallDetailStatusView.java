package app.calldetail;

import app.session.LoginLifecycle;

/**
 * The history list presenter: loads pages of the history of one type.
 */
public interface CallDetailStatusView extends LoginLifecycle {
    void loadPage(int cursor);
    void setType(String type);

}
