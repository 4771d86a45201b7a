package obtator.feature.welcome;

/**
 * Shows the welcome frame once the log-in state is known.
 */
public class WelcomeTask implements Runnable {

    final SplashFrame splash;

    public WelcomeTask(SplashFrame splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        if (!splash.isVisible()) {
            splash.setVisible(true);
        }
        splash.toFront();
    }
}
