package obtator.gstat;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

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
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/loginserver/LoginServer.java",
                "0", "-", "alice:secret").redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            Files.writeString(Paths.get(System.getProperty("jtsConfigDir"), "jts.ini"),
                    "[Logon]\ntradingMode=l\nhideWelcome=true\n[Communication]\nPeer=127.0.0.1:" + line.substring("LISTENING ".length()) + "\n");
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
        } finally {
            server.destroy();
        }
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception x) {
                e.set(x);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        return r.get();
    }

    static void waitUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(c.call());
    }
}
