package obtator.jclient.readonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

import obtator.StandIn;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jclient.DemoLoginForm;
import obtator.jclient.LoginWindowTest;
import obtator.jfix.LaunchState;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.common.tag.TagKeys;

import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthFinishMessage;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthenticationProtocol;
import obtator.jauthentication.LoginState;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.UserCredentials;

public class ReadOnlyLaunchTest {

    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, List<String> calls, Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(m.getName() + (a != null && a.length > 1 && a[1] instanceof AuthFinishMessage ? ":finish" : ""));
            return m.getName().equals("getReadOnlyClient") ? result : null;
        });
    }

    @Test
    public void readOnlyChoiceFinishesLoginWithConvertedToken() {
        ReadOnlyLaunchController controller = new ReadOnlyLaunchController();
        List<String> calls = new ArrayList<>();
        AuthClient client = record(AuthClient.class, calls, controller);
        assertTrue(!ReadOnlyLaunchUtils.canLoginReadOnly(client));
        controller.setReadOnlyState(new ReadOnlyState() { });
        assertTrue(ReadOnlyLaunchUtils.canLoginReadOnly(client));

        AuthenticationProtocol protocol = new AuthenticationProtocol(new UserCredentials("Bob", "pw"), false, false);
        BigInteger soft = new BigInteger("123456789abcdef0123456789", 16);
        protocol.setSessionToken(new LoginState(soft, TokenType.SOFT));
        ReadOnlyLaunchUtils.completeReadOnlyLogin(client, protocol, record(AuthListener.class, calls, null),
                record(AuthChannel.class, calls, null), 7);

        LoginState token = protocol.getSessionToken();
        assertEquals(TokenType.TWSRO, token.getTokenType());
        assertEquals(ReadOnlyLaunchController.computeDigest(soft, "bob"), token.getToken());
        assertTrue(controller.isLoginStarted());
        assertEquals("finish", calls.get(calls.size() - 2));
        assertEquals("onAuthFinished:finish", calls.get(calls.size() - 1));
    }

    /**
     * ann logs in (the server issues a session token) and the server ends her session; in the window
     * that comes back rob, asked for a second factor, enters read-only instead: the server accepts the
     * read-only form of the token and the window hands off.
     */
    @Test
    public void secondFactorUserEntersReadOnlyAtTheLoginServer() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "ann:pw1", "rob:pw2:challenge", "console")) {
            Path dir = Files.createTempDirectory("jts");
            Files.writeString(dir.resolve("jts.ini"), "[Logon]\ntradingMode=l\n[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            System.setProperty("jtsConfigDir", dir.toString());
            MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
            UIManager.setLookAndFeel(new JtsLookAndFeel());

            DemoLoginForm form = logIn("ann", "pw1");
            waitHidden(form);
            assertEquals(TokenType.SOFT, AuthenticationHandler.getSessionToken().getTokenType());
            server.type("close");
            LoginWindowTest.closeDialog();
            LoginWindowTest.waitUntil(() -> form.isVisible() && form.getUserField().isEditable());
            SwingUtilities.invokeAndWait(() -> {
                form.getUserField().setText("rob");
                form.getPasswordField().setText("pw2");
                form.getLoginButton().doClick();
            });
            assertEquals("rob", LaunchState.getAccountCode());
            AbstractButton readOnly = null;
            for (int i = 0; i < 400 && readOnly == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    readOnly = w.isShowing() && readOnly == null ? find(w) : readOnly;
                }
            }
            assertTrue("no read-only button", readOnly != null);
            assertEquals(TagKeys.ENTER_READ_ONLY.getTranslated(), readOnly.getText());
            SwingUtilities.invokeAndWait(readOnly::doClick);
            assertEquals("read-only login rob accepted", server.await("read-only login"));
            waitHidden(form);
            assertEquals(TokenType.TWSRO, AuthenticationHandler.getSessionToken().getTokenType());
            ReadOnlyLaunchController readOnlyController = form.getController().getConnection().getReadOnlyController();
            assertTrue(readOnlyController.isReadOnly() && readOnlyController.getClient() == form);
        } finally {
            SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        }
    }

    private static DemoLoginForm logIn(String user, String password) throws Exception {
        DemoLoginForm[] form = new DemoLoginForm[1];
        SwingUtilities.invokeAndWait(() -> {
            form[0] = new DemoLoginForm(null, new UserCredentials(user, password));
            form[0].setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            form[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> { form[0].setBusy(true); form[0].getLoginButton().doClick(); });
        return form[0];
    }

    /** The login window steps aside once the log-in is handed off. */
    private static void waitHidden(DemoLoginForm form) throws Exception {
        for (int i = 0; i < 400 && form.isVisible(); i++) Thread.sleep(50);
        assertTrue(!form.isVisible());
    }

    private static AbstractButton find(java.awt.Component c) {
        if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof ReadOnlyAction && c.isShowing()) {
            return (AbstractButton) c;
        }
        if (c instanceof java.awt.Container) {
            for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
                AbstractButton b = find(k);
                if (b != null) return b;
            }
        }
        return null;
    }
}
