package obtator.jclient;

import static obtator.jclient.LoginWindowTest.closeDialog;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ErrorMessages;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

/** What the login window starts and registers by itself: its initialisation retries and the password field's edits. */
public class LoginFormEventsTest {

    private static Path ini;

    private DemoLoginForm form;

    @BeforeClass
    public static void settingsDir() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        Path dir = Files.createTempDirectory("jts");
        ini = dir.resolve("jts.ini");
        System.setProperty("jtsConfigDir", dir.toString());
    }

    @Before
    public void showWindow() throws Exception {
        Files.writeString(ini, "[Logon]\ntradingMode=l\n");
        form = onEdt(() -> {
            DemoLoginForm f = new DemoLoginForm(null, new UserCredentials("alice", "wrong"));
            f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            return f;
        });
        waitUntil(form::isShowing);
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /** With a token set, the pending initialisation runs as the window shows, then after 50, 200 and 500 ms, and no more. */
    @Test
    public void pendingInitialisationIsRetriedThreeTimes() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        onEdt(() -> new DemoLoginForm(null, new UserCredentials("alice", "secret")) {
            @Override
            void initialize() {
                runs.incrementAndGet();
                super.initialize();
            }
        });
        waitUntil(() -> runs.get() == 4);
        Thread.sleep(1000);
        assertEquals(4, runs.get());
    }

    /** The refused password is cleared, and that edit ends the log-in while the error still shows. */
    @Test
    public void clearedPasswordEndsTheLogInUnderWay() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret")) {
            Files.writeString(ini, "[Logon]\ntradingMode=l\n[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            assertTrue(onEdt(() -> {
                form.getLoginButton().doClick();
                return form.isLoggingIn();
            }));
            waitUntil(() -> !form.isLoggingIn());
            assertEquals("", onEdt(() -> new String(form.getPasswordField().getPassword())));
            assertTrue(closeDialog().contains(ErrorMessages.LOGIN_REFUSED));
        }
    }

    /** A refusal reported on another thread clears the field on the event thread, after what it runs. */
    @Test
    public void errorOffTheEventThreadClearsThePasswordOnIt() throws Exception {
        CountDownLatch edtBusy = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                edtBusy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            form.getController().onLoginError(ErrorMessages.LOGIN_REFUSED, null, null, 0);
            assertEquals("wrong", new String(form.getPasswordField().getPassword()));
        } finally {
            edtBusy.countDown();
        }
        closeDialog();
        assertEquals("", onEdt(() -> new String(form.getPasswordField().getPassword())));
    }
}
