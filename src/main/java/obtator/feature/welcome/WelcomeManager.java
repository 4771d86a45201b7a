package obtator.feature.welcome;

import java.awt.Window;

/**
 * The welcome window's state after a session ends: it comes back if it was hidden for the log-in.
 */
public class WelcomeManager {

    public static void update() {
        Window window = AdCacheProvider.getWindow();
        if (window != null && !window.isVisible()) {
            window.setVisible(true);
        }
    }
}
