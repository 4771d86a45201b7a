package obtator.gstat;

import static obtator.jclient.LoginWindowTest.onEdt;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import obtator.StandIn;
import obtator.feature.telemetry.LoginTelemetry;
import obtator.feature.telemetry.LoginTelemetryRecord;
import obtator.jclient.DemoLoginForm;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

/** The telemetry record of each log-in attempt at the login server, as the login window makes them. */
public class LoginStatsTest {

    @Test
    public void eachAttemptHasItsOwnRecordAndAFailedOneIsSubmitted() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        System.setProperty("jtsConfigDir", Files.createTempDirectory("jts").toString());
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret")) {
            Files.writeString(Paths.get(System.getProperty("jtsConfigDir"), "jts.ini"),
                    "[Logon]\ntradingMode=l\nhideWelcome=true\n[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials("alice", "wrong")));
            onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
            LoginTelemetryRecord failed = LoginTelemetry.getCurrentRecord();
            waitUntil(() -> failed.getFinish() > 0);
            assertFalse(failed.isAuthenticated());
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog) {
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
            onEdt(() -> { form.setBusy(true); form.getPasswordField().setText("secret"); form.getLoginButton().doClick(); return null; });
            LoginTelemetryRecord ok = LoginTelemetry.getCurrentRecord();
            assertNotSame(failed, ok);
            waitUntil(() -> !form.isVisible());
            assertEquals(0, ok.getFinish());
            onEdt(() -> { form.dispose(); return null; });
        }
    }

    static void waitUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(c.call());
    }
}
