package obtator.feature.telemetry;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.DemoLoginForm;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

/** A log-in from the window starts a telemetry record with the account and the time it began. */
public class LoginAttemptRecordTest {

    @Test
    public void theAttemptsRecordHasTheAccountAndStartTime() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        Path dir = Files.createTempDirectory("jts");
        System.setProperty("jtsConfigDir", dir.toString());
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret")) {
            Files.writeString(dir.resolve("jts.ini"), "[Logon]\ntradingMode=l\nhideWelcome=true\n[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            long before = System.currentTimeMillis();
            DemoLoginForm[] form = new DemoLoginForm[1];
            SwingUtilities.invokeAndWait(() -> {
                form[0] = new DemoLoginForm(null, new UserCredentials("alice", "secret"));
                form[0].setBusy(true);
                form[0].getLoginButton().doClick();
            });
            assertNotNull(server.await("login alice"));
            LoginTelemetryRecord record = LoginTelemetry.getCurrentRecord();
            assertEquals("alice", record.getAccount());
            assertTrue(record.getStartTime() >= before);
            SwingUtilities.invokeAndWait(form[0]::dispose);
        }
    }
}
