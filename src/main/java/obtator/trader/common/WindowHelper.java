package obtator.trader.common;

import java.awt.Window;

/**
 * What a TopWindow keeps beside itself: the window and the browser its links open in (null for
 * the system browser).
 */
public class WindowHelper {
    private final Window window;
    private final ExternalBrowser browser;

    public WindowHelper(Window window, ExternalBrowser browser) {
        this.window = window;
        this.browser = browser;
    }
}
