package obtator.feature.welcome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The welcome frame: the splash image with a status line, a countdown of the seconds left while
 * logging in, and an exit watchdog when the log-in never comes up.
 */
public class SplashFrame extends JFrame {

    private static final Logger LOG = LogManager.getLogger(SplashFrame.class);

    private final JFrame parentFrame;
    private final int timeoutSeconds;
    private final JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    private volatile String statusText;
    private volatile boolean authenticating;
    private volatile int retryCount;
    private Image backgroundImage;
    private Timer timer;

    public SplashFrame(JFrame parentFrame, int timeoutSeconds) {
        super(parentFrame == null ? null : parentFrame.getGraphicsConfiguration());
        this.parentFrame = parentFrame;
        this.timeoutSeconds = timeoutSeconds;
        setUndecorated(true);
        this.backgroundImage = SplashScreen.getSplashImage(false);
        if (backgroundImage != null) {
            getContentPane().setPreferredSize(new Dimension(backgroundImage.getWidth(null), backgroundImage.getHeight(null)));
        }
        ((javax.swing.JComponent) getContentPane()).setOpaque(false);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        ComponentDragger.addDragListeners(this);
        pack();
        setLocationRelativeTo(parentFrame);
    }

    @Override
    protected JRootPane createRootPane() {
        return new WelcomeRootPane(this);
    }

    /** Shows the status, with the seconds left counted down while authenticating. */
    public void setStatus(String text, boolean authenticating) {
        this.statusText = text;
        this.authenticating = authenticating;
        SwingUtilities.invokeLater(new SetStatusTextRunnable(this, text));
        if (authenticating) {
            startCountdown();
        }
    }

    /** Counts the seconds down each second and exits when the log-in has not come up in time. */
    public synchronized void startCountdown() {
        stopCountdown();
        timer = new Timer("SplashCountdown", true);
        timer.scheduleAtFixedRate(new CountdownTask(this, null), 1000L, 1000L);
        final SplashExitRunnable exit = new SplashExitRunnable(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                exit.run();
            }
        }, timeoutSeconds * 1000L);
    }

    public synchronized void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setRetrying(boolean retrying) {
        retryCount = retrying ? retryCount + 1 : 0;
    }

    /** Drops the ad and shows the plain splash background. */
    public void showRegularBackground() {
        backgroundImage = SplashScreen.getSplashImage(false);
        repaint();
    }

    @Override
    public void dispose() {
        stopCountdown();
        super.dispose();
    }

    static JLabel getStatusLabel(SplashFrame frame) {
        return frame.statusLabel;
    }

    static String getStatusText(SplashFrame frame) {
        return frame.statusText;
    }

    /** Puts the text on the status line; a progress update keeps the status it was made from. */
    static void setStatusText(SplashFrame frame, String text, boolean progress) {
        if (!progress) {
            frame.statusText = text;
        }
        frame.statusLabel.setText(text);
    }

    static int getTimeoutSeconds(SplashFrame frame) {
        return frame.timeoutSeconds;
    }

    static boolean isAuthenticating(SplashFrame frame) {
        return frame.authenticating;
    }

    static int getRetryCount(SplashFrame frame) {
        return frame.retryCount;
    }

    static JFrame getParentFrame(SplashFrame frame) {
        return frame.parentFrame;
    }

    static void maximize(SplashFrame frame) {
        frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
    }

    static Image getBackgroundImage(SplashFrame frame) {
        return frame.backgroundImage;
    }

    static Color getBackgroundColor(SplashFrame frame) {
        Color color = UIManager.getColor("Panel.background");
        return color != null ? color : Color.WHITE;
    }

    static Logger getLogger() {
        return LOG;
    }
}
