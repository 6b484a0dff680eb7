/*
 * Lets the hosting activity show, expose and close the side menu.
 */
package app.incall;

import com.solvevik.zalroza.ritto.view.SlideMenu;

public interface MainMenuHost {

    void showMenu();
    SlideMenu getSlideMenu();
    void closeSlideMenu();
}
