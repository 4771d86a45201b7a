package obtator.jclient;

import static obtator.jclient.LoginWindowTest.closeDialog;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.login.LoginModel;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;

/** The GDPR question from the URL configuration and the "Login Slow" report, against the config stand-in. */
public class GdprDiagnosticsTest {

    private static StandIn server;
    private static Path ini;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandIn("stubs/configserver/ConfigServer.java", "pending", "May we keep your data?");
        ini = Files.createTempDirectory("jts").resolve("jts.ini");
        System.setProperty("jtsConfigDir", ini.getParent().toString());
        System.setProperty("urlConfigUrl", "http://127.0.0.1:" + server.port + "/config");
        System.setProperty("diagnosticsUrl", "http://127.0.0.1:" + server.port + "/diagnostics");
        System.setProperty("login.warning.threshold.seconds", "1");
        Class.forName("jclient.Launcher"); // logging is set up as the launcher starts
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
    }

    @AfterClass
    public static void stop() {
        server.close();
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

    private static DemoLoginForm openWindow() throws Exception {
        return onEdt(() -> {
            DemoLoginForm f = new DemoLoginForm(null, new UserCredentials("alice", "secret"));
            f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            f.setVisible(true);
            return f;
        });
    }

    @Test
    public void pendingConsentIsAskedStoredAndSent() throws Exception {
        Files.writeString(ini, "[Logon]\ntradingMode=l\n");
        openWindow();
        Dialog question = waitFor(Dialog.class);
        StringBuilder text = new StringBuilder();
        LoginWindowTest.collectText(question, text);
        assertTrue(text.toString(), text.toString().contains("May we keep your data?"));
        onEdt(() -> { button(question, UIManager.getString("OptionPane.yesButtonText")).doClick(); return null; });
        assertEquals("GDPR 1", server.await("GDPR "));
        assertEquals(Boolean.TRUE, new LoginModel().getGdprConsent());
        assertEquals("", IniFile.getSingleString("Logon", "GDPRQuestion", null));
    }

    @Test
    public void slowLoginSendsOneReportAWeek() throws Exception {
        long weekAhead = System.currentTimeMillis() + 604800000L;
        Files.writeString(ini, "[Logon]\ntradingMode=l\nGDPRConsent=1\nLastWarning=" + (weekAhead - 1000) + "\n"
                + "[Communication]\nPeer=127.0.0.1:1\n");
        DemoLoginForm form = openWindow();
        logIn(form); // the first attempt starts the reporter's clock
        Thread.sleep(1100);
        logIn(form); // slow, but warned within the week
        assertEquals(weekAhead - 1000, IniFile.getSingleLong("Logon", "LastWarning", 0L));
        IniFile.setSingleValue("Logon", "LastWarning", "0");
        logIn(form);
        assertEquals("REPORT Login Slow", server.await("REPORT "));
        assertTrue(IniFile.getSingleLong("Logon", "LastWarning", 0L) >= weekAhead);
        assertNull(server.lines.poll(1, TimeUnit.SECONDS));
    }

    /** Logs in (the login server is not there) and closes the error that follows. */
    private static void logIn(DemoLoginForm form) throws Exception {
        onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
        closeDialog();
        LoginWindowTest.waitUntil(() -> form.getLoginButton().isEnabled());
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
