package app.internalserver;

/**
 * Server login presenter, as ServerConnectActivity and InternalServerFragment drive it.
 */
public interface ServerLoginPresenter {
    void init();

    void initView();

    void login(String serverAddress, String userName, String password, String doorKey);

    void submitLogAgreement(boolean accept);

    void scheduleMainRedirect();

    void destroy();
}
