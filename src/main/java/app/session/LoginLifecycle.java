package app.session;

/**
 * Login control: immediate login, delayed relogin and teardown.
 */
public interface LoginLifecycle
{
	void login();

	void scheduleRelogin();

	void destroy();
}
