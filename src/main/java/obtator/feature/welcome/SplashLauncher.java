package obtator.feature.welcome;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import obtator.jsetting.AppSettings;

/**
 * Opens the welcome frame and ends the program when it is closed.
 */
public class SplashLauncher {

    /** The seconds counted down while logging in: the login server's authentication timeout. */
    public static final int LOGIN_TIMEOUT = 60;

    private static final SplashLauncher INSTANCE = new SplashLauncher();

    private final ChangeFlag shown = new ChangeFlag(this);

    /** The launcher of the log-in's welcome frame. */
    public static SplashLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the welcome frame with the status, counting down the timeout while authenticating;
     * nothing when the welcome setting is off. While authenticating the log-in is under way, so
     * the exit watchdog leaves the program running.
     */
    public SplashFrame launch(JFrame parent, String status, int timeoutSeconds, boolean authenticating) {
        if (!AppSettings.getInstance().getWelcome().isEnabled()) {
            return null;
        }
        SplashFrame frame = AdCacheProvider.currentSplash();
        if (shown.setFlag(true) || frame == null) {
            final SplashFrame created = new SplashFrame(parent, timeoutSeconds);
            created.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            created.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    new ExitRunnable(SplashLauncher.this, created).run();
                }
            });
            AdCacheProvider.setSplash(created);
            frame = created;
        }
        frame.setRetrying(authenticating);
        frame.setStatus(status, authenticating);
        frame.setVisible(true);
        return frame;
    }

    /** Closes the welcome frame. */
    public void close() {
        SplashFrame frame = AdCacheProvider.currentSplash();
        if (frame != null && shown.setFlag(false)) {
            AdCacheProvider.setSplash(null);
            frame.dispose();
        }
    }
}
