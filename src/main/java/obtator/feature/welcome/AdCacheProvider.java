package obtator.feature.welcome;

import java.awt.Window;
import java.io.File;

import javax.swing.JLayeredPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdImagePanel;
import obtator.feature.welcome.ads.AdImageSize;
import obtator.jutils.StringUtils;

/**
 * The welcome frame and its ad cache: holds the current welcome frame, hides and shows it, and
 * builds the ad pane.
 */
public class AdCacheProvider {

    private static final Logger logger = LogManager.getLogger(AdCacheProvider.class);

    /** The X-USERNAME placement the welcome and login screens ask ads for. */
    private static final String PLACEMENT = "login";

    private static final StringUtils[] GUARDS = new StringUtils[0];

    private static volatile SplashFrame splash;

    public static StringUtils[] getGuards() {
        return GUARDS;
    }

    public static Logger getLog() {
        return logger;
    }

    /** The user's directory, ending with a separator. */
    public static String getUserDir() {
        return System.getProperty("user.home") + File.separator;
    }

    /** The ad cache directory, ending with a separator. */
    public static String getCacheDir() {
        return getDefaultCache().getPath() + File.separator;
    }

    public static File getDefaultCache() {
        return new File(getUserDir(), "ads");
    }

    public static AdCacheEntry getCacheEntry() {
        return new AdLocator();
    }

    static void setSplash(SplashFrame frame) {
        splash = frame;
    }

    public static SplashFrame currentSplash() {
        return splash;
    }

    public static SplashFrame getInstance() {
        return splash;
    }

    /** The welcome frame while it is showing, else null. */
    public static Window getWelcomeWindow() {
        SplashFrame frame = splash;
        return frame != null && frame.isShowing() ? frame : null;
    }

    /** The welcome frame while it is displayable, else null. */
    public static Window getWindow() {
        SplashFrame frame = splash;
        return frame != null && frame.isDisplayable() ? frame : null;
    }

    /** Hides the welcome frame; hidden, it counts down no more. */
    public static void hide() {
        Window window = getWindow();
        if (window != null) {
            window.setVisible(false);
            ((SplashFrame) window).stopCountdown();
        }
    }

    public static void setEnabled(boolean enabled) {
        SplashFrame frame = splash;
        if (frame != null) {
            frame.setEnabled(enabled);
        }
    }

    /** Shows the status text on the welcome frame, or the fallback while it has none. */
    public static void applySplash(String fallback, String text, boolean authenticating) {
        SplashFrame frame = splash;
        if (frame != null) {
            frame.setStatus(StringUtils.isBlank(text) ? fallback : text, authenticating);
        }
    }

    /**
     * A pane with the ad in its bottom corner, at the given scale; the cache directory is made so
     * that the ad image can be kept.
     */
    public static JLayeredPane createAdPane(boolean large, File cache, float scale) {
        if (!cache.isDirectory() && !cache.mkdirs()) {
            logger.warn("Cannot create the ad cache " + cache);
        }
        AdImagePanel panel = new AdImagePanel(splash, AdImageSize.LARGE, PLACEMENT, scale);
        WelcomeLayeredPane pane = new WelcomeLayeredPane(panel);
        pane.add(panel, JLayeredPane.DEFAULT_LAYER);
        return pane;
    }
}
