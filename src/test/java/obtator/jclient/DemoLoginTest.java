package obtator.jclient;

import static obtator.jclient.LoginWindowTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;

/** Trying the demo from the login window, with demo types offered (a class of its own: they are read once). */
public class DemoLoginTest {

    @BeforeClass
    public static void demoOffered() throws Exception {
        System.setProperty("additionalDemoUsers", "paper=prio:2/name:Paper+Demo,fx=prio:1/name:FX%2C+Options");
        LoginWindowTest.settingsDir();
    }

    @After
    public void close() throws Exception {
        LoginWindowTest.closeWindows();
    }

    @Test
    public void emailAndDemoTypeLogInAsTheDemoUserTheServerGives() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-")) {
            LoginWindowTest.writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            DemoLoginForm form = LoginWindowTest.newForm("", true);
            AbstractButton tryDemo = onEdt(() -> LoginWindowTest.button(form, "Try Demo"));
            assertTrue(onEdt(tryDemo::isShowing));
            onEdt(() -> { tryDemo.doClick(); return null; });
            assertFalse(onEdt(() -> form.getLoginButton().isEnabled())); // "alice" is no email address
            onEdt(() -> { form.getUserField().setText("new.user@example.com"); form.getLoginForm().getDemoTypeCombo().setSelectedIndex(-1); return null; });
            assertFalse(onEdt(() -> form.getLoginButton().isEnabled())); // no demo type
            onEdt(() -> { form.getLoginForm().getDemoTypeCombo().setSelectedIndex(1); return null; });
            assertTrue(onEdt(() -> form.getLoginButton().isEnabled()));
            onEdt(() -> { form.getLoginButton().doClick(); return null; });
            String demoUser = server.await("demo user ").split(" ")[2];
            LoginWindowTest.waitUntil(() -> !form.isVisible());
            assertEquals(demoUser, form.getController().getConnection().getUserName());
            assertTrue(form.getController().getConnection().isAuthenticated());
        }
    }
}
