package obtator.jclient;

import static obtator.jclient.LoginWindowTest.closeDialog;
import static obtator.jclient.LoginWindowTest.closeWindows;
import static obtator.jclient.LoginWindowTest.newForm;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static obtator.jclient.LoginWindowTest.writeIni;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ErrorMessages;

/** What the login window starts and registers by itself: its initialisation retries and the password field's edits. */
public class LoginFormEventsTest {

    private DemoLoginForm form;

    @BeforeClass
    public static void settingsDir() throws Exception {
        LoginWindowTest.settingsDir();
    }

    @Before
    public void showWindow() throws Exception {
        writeIni("");
        form = newForm("wrong", false);
        waitUntil(form::isShowing);
    }

    @After
    public void close() throws Exception {
        closeWindows();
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
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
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
