package obtator.jutils;

import java.awt.Window;

/**
 * Window helpers.
 */
public class WindowUtils {

    public static void setOnTop(Window window, boolean onTop) {
        if (window.isAlwaysOnTopSupported()) {
            window.setAlwaysOnTop(onTop);
        }
    }
}
