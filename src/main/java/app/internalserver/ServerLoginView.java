package app.internalserver;

/**
 * Server login screen as ServerLoginPresenterImpl reports to it. The defaults are the tablet
 * form's own members that the presenter never calls.
 */
public interface ServerLoginView {
    void setPresenter(ServerLoginPresenter presenter);

    void setTitle(String title);

    void showProgress();

    void hideProgress();

    void showResult(String message, boolean success);

    void showError(String message);

    void saveSettings(String server, String userName, String password, String doorKey);

    void setServerError(boolean isError);

    void setUserNameError(boolean isError);

    void setPasswordError(boolean isError);

    void navigateToMain();

    void showLogAgreementDialog();

    default void setInternalServerText(String text) {
    }

    default void setLoading(boolean loading) {
    }

    default void showMessage(String message) {
    }

    default void setSaveEnabled(boolean enable) {
    }

    default void onAutoLoginChanged(boolean autoLogin) {
    }
}
