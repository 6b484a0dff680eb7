package app.service;

import app.session.AppContext;
import app.sip.call.CallService;

/**
 * Holds the one CallService, made on first use. AppContext.application must be set by then.
 */
public class ServiceLocator {
    public static CallService instance;

    public static synchronized MessageClient getInstance() {
        if (instance == null) {
            instance = new CallService(AppContext.application, null);
        }
        return instance;
    }
}
