package app.ixtavio;

import app.session.LoginLifecycle;

/**
 * Presenter contract that adds selection by index to the login lifecycle.
 */
public interface SwitchPresenter extends LoginLifecycle {

	// choose the camera
	public abstract void switchTo(int index);
	
}
