package obtator.feature.welcome;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Opens the welcome frame and ends the program when it is closed.
 */
public class SplashLauncher {

    private final ChangeFlag shown = new ChangeFlag(this);

    /** Shows the welcome frame with the status, counting down the timeout while authenticating. */
    public SplashFrame launch(JFrame parent, String status, int timeoutSeconds, boolean authenticating) {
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
