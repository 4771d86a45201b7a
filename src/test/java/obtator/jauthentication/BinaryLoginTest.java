package obtator.jauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jconnection.Connection;
import obtator.jconnection.DisconnectEvent;
import obtator.jconnection.DisconnectReason;

/** The binary (version 1) log-in and its second factors against the login server stand-in. */
public class BinaryLoginTest {

    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        File users = File.createTempFile("users", ".txt");
        users.deleteOnExit();
        Files.write(users.toPath(), ("ann:pw1:v1\ncarl:pw2:card\nsue:pw3:sms\nchad:pw4:challenge\nmia:pw5:mobile\n"
                + "abe:pw6:approve\ntom:pw7:temp\n").getBytes());
        server = new StandIn("stubs/loginserver/LoginServer.java", users.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** The code the stand-in printed for the user (what the card, SMS, device or phone shows). */
    private static String codeFor(String user, long millis) throws InterruptedException {
        for (String line; (line = server.lines.poll(millis, TimeUnit.MILLISECONDS)) != null; ) {
            if (line.contains(" " + user + ",") || line.contains(" " + user + ":") || line.contains(" " + user + " shows")) {
                return line.substring(line.lastIndexOf(": ") + 2);
            }
        }
        return null;
    }

    private static void assertLogIn(boolean expected, String user, String password, String failure) throws Exception {
        AtomicReference<DisconnectEvent> end = new AtomicReference<>();
        Connection connection = LegacyLoginTest.logIn(server.port, user, password, end);
        assertEquals(expected, connection.isAuthenticated());
        if (expected) {
            connection.disconnect("done", DisconnectReason.DISCONNECT_BY_DESIGN);
        } else {
            assertTrue(connection.isClosed());
            assertEquals(failure, end.get().getText());
        }
    }

    /**
     * Answers the second-factor dialogs as a user would: takes the SMS or voice choice as offered,
     * waits for the code the stand-in printed, opens the code panel of the phone dialog, types the
     * code (wrong when asked) into the code fields and presses OK or Submit.
     */
    private static void answerDialog(String user, boolean right) {
        Thread typist = new Thread(() -> {
            try {
                String code = null;
                AtomicBoolean typed = new AtomicBoolean();
                for (int i = 0; i < 150 && !typed.get(); i++) {
                    if (code == null) {
                        code = codeFor(user, 100);
                    } else {
                        Thread.sleep(100);
                    }
                    String text = code == null || right ? code : (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
                    SwingUtilities.invokeAndWait(() -> typed.set(type(text)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        typist.setDaemon(true);
        typist.start();
    }

    private static boolean type(String code) {
        for (Window window : Window.getWindows()) {
            List<Component> parts = window.isShowing() ? parts(window, new ArrayList<>()) : List.of();
            for (Component c : parts) {
                if (c instanceof JTextPane && ((JTextPane) c).getText().contains("href=\"code\"")) {
                    ((JTextPane) c).fireHyperlinkUpdate(new HyperlinkEvent(c, HyperlinkEvent.EventType.ACTIVATED, null, "code"));
                    return false;
                }
            }
            if (code == null && parts.stream().anyMatch(c -> c instanceof JTextField && ((JTextField) c).isEditable())) {
                continue; // waits for the code
            }
            String rest = code == null ? "" : code; // without a code: the SMS or voice choice
            for (Component c : parts) {
                if (c instanceof JTextField && ((JTextField) c).isEditable() && !rest.isEmpty()) {
                    ((JTextField) c).setText(rest);
                    rest = rest.substring(((JTextField) c).getText().length());
                }
            }
            for (Component c : parts) {
                if (rest.isEmpty() && c instanceof JButton && List.of("OK", "Submit").contains(((JButton) c).getText())) {
                    for (ActionListener l : ((JButton) c).getActionListeners()) {
                        l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null));
                    }
                    return code != null;
                }
            }
        }
        return false;
    }

    private static List<Component> parts(Component c, List<Component> found) {
        if (c.isShowing()) {
            found.add(c);
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    parts(child, found);
                }
            }
        }
        return found;
    }

    @Test
    public void passwordExchange() throws Exception {
        assertLogIn(true, "ann", "pw1", null);
        assertLogIn(false, "ann", "pw0", "incorrect user name or password");
    }

    /** A second factor: the right code logs in, a wrong one is refused. */
    private static void secondFactor(String user, String password) throws Exception {
        answerDialog(user, true);
        assertLogIn(true, user, password, null);
        answerDialog(user, false);
        assertLogIn(false, user, password, "incorrect security code");
    }

    @Test
    public void codeCard() throws Exception {
        secondFactor("carl", "pw2");
    }

    @Test
    public void smsCode() throws Exception {
        secondFactor("sue", "pw3");
    }

    @Test
    public void challengeResponse() throws Exception {
        secondFactor("chad", "pw4");
    }

    @Test
    public void mobileAuthenticatorCode() throws Exception {
        secondFactor("mia", "pw5");
    }

    @Test
    public void temporaryCode() throws Exception {
        secondFactor("tom", "pw7");
    }

    @Test
    public void phoneApprovalClosesDialog() throws Exception {
        assertLogIn(true, "abe", "pw6", null);
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                assertFalse(window instanceof SmsCodeDialog && window.isShowing());
            }
        });
    }
}
