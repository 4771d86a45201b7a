package obtator.feature.welcome;

import static obtator.jclient.LoginWindowTest.onEdt;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Test;

import obtator.jclient.DemoLoginForm;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

/** The welcome frame through a log-in of the login window: shown while logging in, hidden on a failure, closed on success. */
public class WelcomeLoginTest {

    @After
    public void close() throws Exception {
        onEdt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    public void countsDownWhileLoggingInHidesOnFailureAndClosesOnSuccess() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        System.setProperty("jtsConfigDir", Files.createTempDirectory("jts").toString());
        Path ini = Paths.get(System.getProperty("jtsConfigDir"), "jts.ini");
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Files.writeString(ini, "[Logon]\ntradingMode=l\n[Communication]\nPeer=127.0.0.1:" + silent.getLocalPort() + "\n");
            DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials("alice", "secret")));
            onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
            SplashFrame splash = AdCacheProvider.currentSplash();
            assertTrue(onEdt(splash::isShowing));
            assertTrue("sized to the splash image", onEdt(splash::getWidth) > 99 && onEdt(splash::getHeight) > 99);
            Thread.sleep(1500);
            String status = onEdt(() -> SplashFrame.getStatusLabel(splash).getText());
            assertTrue(status, status.matches("Connecting Authenticating\\.\\.\\. 5[89] seconds left"));

            form.getController().onLockout();
            assertFalse(onEdt(splash::isVisible));
            onEdt(() -> { form.setBusy(true); form.getPasswordField().setText("secret"); form.getLoginButton().doClick(); return null; });
            assertSame(splash, AdCacheProvider.currentSplash());
            assertTrue(onEdt(splash::isShowing));
            onEdt(() -> form.getController().handOff(0));
            assertNull(AdCacheProvider.currentSplash());
            assertFalse(splash.isDisplayable());
        }
    }
}
