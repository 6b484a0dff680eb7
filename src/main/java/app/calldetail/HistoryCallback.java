/*
 * Extends LoginLifecycle with a method taking a HistoryBean plus two no-argument photo methods.
 */
package app.calldetail;

import com.solvevik.zalroza.ritto.bean.HistoryBean;

import app.session.LoginLifecycle;

public interface HistoryCallback extends LoginLifecycle {

    void loadHistory(HistoryBean history);

    void savePhoto();

    void sharePhoto();
}
