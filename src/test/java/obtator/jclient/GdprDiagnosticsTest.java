package obtator.jclient;

import static obtator.jclient.LoginWindowTest.button;
import static obtator.jclient.LoginWindowTest.closeDialog;
import static obtator.jclient.LoginWindowTest.newForm;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitFor;
import static obtator.jclient.LoginWindowTest.writeIni;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.login.LoginModel;
import obtator.jsetting.IniFile;

/** The GDPR question from the URL configuration and the "Login Slow" report, against the config stand-in. */
public class GdprDiagnosticsTest {

    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandIn("stubs/configserver/ConfigServer.java", "pending", "May we keep your data?");
        LoginWindowTest.settingsDir();
        System.setProperty("urlConfigUrl", "http://127.0.0.1:" + server.port + "/config");
        System.setProperty("diagnosticsUrl", "http://127.0.0.1:" + server.port + "/diagnostics");
        System.setProperty("login.warning.threshold.seconds", "1");
        Class.forName("jclient.Launcher"); // logging is set up as the launcher starts
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @After
    public void close() throws Exception {
        LoginWindowTest.closeWindows();
    }

    @Test
    public void pendingConsentIsAskedStoredAndSent() throws Exception {
        writeIni("");
        newForm("secret", true);
        Dialog question = waitFor(Dialog.class);
        StringBuilder text = new StringBuilder();
        LoginWindowTest.collectText(question, text);
        assertTrue(text.toString(), text.toString().contains("May we keep your data?"));
        onEdt(() -> { button(question, UIManager.getString("OptionPane.yesButtonText")).doClick(); return null; });
        assertEquals("GDPR 1", server.await("GDPR "));
        // the answer is sent before it is stored and the question cleared, on the event thread
        LoginWindowTest.waitUntil(() -> IniFile.getSingleString("Logon", "GDPRQuestion", null).isEmpty());
        assertEquals(Boolean.TRUE, new LoginModel().getGdprConsent());
    }

    @Test
    public void slowLoginSendsOneReportAWeek() throws Exception {
        long weekAhead = System.currentTimeMillis() + 604800000L;
        writeIni("GDPRConsent=1\nLastWarning=" + (weekAhead - 1000) + "\n[Communication]\nPeer=127.0.0.1:1\n");
        DemoLoginForm form = newForm("secret", true);
        logIn(form); // the first attempt starts the reporter's clock
        Thread.sleep(1100);
        logIn(form); // slow, but warned within the week
        assertEquals(weekAhead - 1000, IniFile.getSingleLong("Logon", "LastWarning", 0L));
        IniFile.setSingleValue("Logon", "LastWarning", "0");
        logIn(form);
        assertEquals("REPORT Login Slow", server.await("REPORT "));
        // the report thread starts before the week is pushed ahead
        LoginWindowTest.waitUntil(() -> IniFile.getSingleLong("Logon", "LastWarning", 0L) >= weekAhead);
        assertNull(server.lines.poll(1, TimeUnit.SECONDS));
    }

    /** Logs in (the login server is not there) and closes the error that follows. */
    private static void logIn(DemoLoginForm form) throws Exception {
        onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
        closeDialog();
        LoginWindowTest.waitUntil(() -> form.getLoginButton().isEnabled());
    }
}
