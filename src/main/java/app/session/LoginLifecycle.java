package app.session;

/**
 * A presenter's lifecycle: initialize sets it up, start loads what it shows, destroy tears it down.
 */
public interface LoginLifecycle
{
	void start();

	void initialize();

	void destroy();
}
