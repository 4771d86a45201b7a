package obtator.jclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import javax.swing.WindowConstants;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jauthentication.AccountSelectionDialog;
import obtator.jauthentication.CardValuesDialog;
import obtator.jauthentication.PasswordNoticeFrame;
import obtator.jclient.login.LoginModes;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ErrorMessages;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.DialogFactory;
import obtator.trader.common.tag.TagKeys;

/** Each outcome of a log-in, as the login window and its controller handle it. */
public class LoginWindowTest {

    private DemoLoginForm form;

    @BeforeClass
    public static void settingsDir() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.DARK));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        System.setProperty("jtsConfigDir", Files.createTempDirectory("jts").toString());
        writeIni("");
    }

    @Before
    public void showWindow() throws Exception {
        form = newForm("secret", true);
        onEdt(() -> {
            form.setBusy(false);
            return null;
        });
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void errorShowsTheMessageAndReenablesTheForm() throws Exception {
        assertFalse(form.getPasswordField().isEnabled());
        form.getController().onLoginError(ErrorMessages.LOGIN_REFUSED, null, null, 0);
        String text = closeDialog();
        assertTrue(text, text.contains(" - " + ErrorMessages.LOGIN_REFUSED));
        assertTrue(onEdt(() -> form.getPasswordField().isEnabled() && form.getLoginButton().isEnabled() && form.isEnabled()));
        assertEquals("", onEdt(() -> new String(form.getPasswordField().getPassword())));
    }

    @Test
    public void lockoutAndExpiredPasswordShowTheirNotice() throws Exception {
        form.getController().onLockout();
        assertNotNull(waitFor(PasswordNoticeFrame.class));
        onEdt(() -> { waitFor(PasswordNoticeFrame.class).dispose(); return null; });
        form.getController().onPasswordExpired();
        assertNotNull(waitFor(PasswordNoticeFrame.class));
    }

    @Test
    public void successLocksTheFormAndDisconnectShowsItAgain() throws Exception {
        onEdt(() -> form.getController().handOff(0));
        assertFalse(onEdt(() -> form.getUserField().isEditable() || form.isEnabled() || form.isVisible()));
        form.getController().onFinalDisconnect(false);
        waitUntil(() -> form.isVisible() && form.isEnabled());
    }

    @Test
    public void emptyPasswordMovesTheFocusAndLongNameIsRefused() throws Exception {
        onEdt(() -> {
            form.setBusy(true);
            form.getPasswordField().setText("");
            form.getUserField().requestFocusInWindow();
            form.getUserField().postActionEvent();
            return null;
        });
        waitUntil(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == form.getPasswordField());
        onEdt(() -> {
            form.getUserField().setText("a_user_name_much_longer_than_any_account_name_the_server_knows_of");
            form.getPasswordField().setText("secret");
            return null;
        });
        SwingUtilities.invokeLater(() -> new LoginSubmitListener(form).actionPerformed(new ActionEvent(form, 0, "")));
        assertTrue(closeDialog().length() > 0);
        assertTrue(onEdt(() -> form.getLoginButton().isEnabled()));
    }

    @Test
    public void paperTradingShowsTheBannerAndIsSentWithTheLogin() throws Exception {
        onEdt(() -> { form.getLoginForm().getTradingModeCombo().setSelectedItem(AbstractLoginDialog.TradingMode.PAPER); return null; });
        assertTrue(LoginModes.isPaper());
        assertTrue(onEdt(() -> findLabel(form, "SIMULATED TRADING") != null));
        AtomicReference<String> mode = new AtomicReference<>();
        onEdt(() -> { form.getLoginForm().connect(() -> mode.set(LoginModes.isPaper() ? "p" : "l")); return null; });
        assertEquals("p", mode.get());
        onEdt(() -> { form.getLoginForm().getTradingModeCombo().setSelectedItem(AbstractLoginDialog.TradingMode.LIVE); return null; });
        onEdt(() -> { form.getLoginForm().connect(() -> mode.set(LoginModes.isPaper() ? "p" : "l")); return null; });
        assertEquals("l", mode.get());
    }

    /** A known user logs in at the login server; when the server ends the session, the window comes back ready. */
    @Test
    public void wrongPasswordIsRefusedAndTheEndOfTheSessionBringsTheWindowBack() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret", "console")) {
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            onEdt(() -> {
                form.setBusy(true);
                form.getPasswordField().setText("wrong");
                form.getLoginButton().doClick();
                return null;
            });
            assertTrue(closeDialog().length() > 0);
            waitUntil(() -> form.getPasswordField().isEnabled() && form.getLoginButton().isEnabled());
            onEdt(() -> {
                form.getPasswordField().setText("secret");
                form.getLoginButton().doClick();
                return null;
            });
            waitUntil(() -> !form.isVisible() && !form.getUserField().isEditable() && form.getController().getControl() != null);
            server.type("close");
            assertTrue(closeDialog().contains(TagKeys.CONNECTION_LOST_CONFIRM_RELOGIN_MSG.getTranslated()));
            waitUntil(() -> form.isVisible() && form.getUserField().isEditable() && form.getLoginButton().isEnabled());
        }
    }

    @Test
    public void pendingGdprQuestionIsAsked() throws Exception {
        writeIni("GDPRQuestion=May we keep your data?\n");
        SwingUtilities.invokeLater(new GdprStatusChecker(form, new obtator.jclient.login.LoginModel()));
        assertTrue(closeDialog().contains("May we keep your data?"));
    }

    @Test
    public void lockedUserAtTheLoginServerGetsTheLockoutNotice() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret:locked")) {
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
            assertNotNull(waitFor(PasswordNoticeFrame.class));
            assertFalse(onEdt(() -> form.isLoggingIn() && form.getController().getConnection().isAuthenticated()));
        }
    }

    @Test
    public void userWithSeveralDevicesChoosesOneAndMayChangeIt() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret:devices")) {
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
            chooseDevice(0, 1); // none used before; the code card
            CardValuesDialog card = waitFor(CardValuesDialog.class);
            JTextPane link = onEdt(() -> parts(card, JTextPane.class).stream().filter(p -> p.getText().matches("(?s).*<a [^>]*>\\s*Change Device.*")).findFirst().get());
            SwingUtilities.invokeLater(() -> link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null, "change")));
            chooseDevice(1, 0); // the card preselected; the challenge/response device
            String code = server.await("device of alice shows");
            DialogFactory challenge = waitFor(DialogFactory.class);
            SwingUtilities.invokeLater(() -> {
                List<JTextField> fields = parts(challenge, JTextField.class);
                fields.get(0).setText(code.substring(code.length() - 8, code.length() - 3));
                fields.get(1).setText(code.substring(code.length() - 3));
                button(challenge, "OK").doClick();
            });
            waitUntil(() -> !form.isVisible());
            assertEquals("5.1", IniFile.getAuthToken("alice").getVersionString()); // saved for alice
            form.getController().getControl().disconnect(false); // the session ends before the stand-in stops
            waitUntil(form::isVisible);
        }
    }

    @Test
    public void cancellingTheSecondFactorGivesTheFormBack() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret:challenge")) {
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
            DialogFactory challenge = waitFor(DialogFactory.class);
            SwingUtilities.invokeLater(() -> button(challenge, "Cancel").doClick());
            waitUntil(() -> form.isVisible() && form.getPasswordField().isEnabled() && form.getLoginButton().isEnabled()
                    && obtator.feature.welcome.AdCacheProvider.currentSplash() == null);
        }
    }

    // ---- helpers ----

    /** In the second-factor device choice: checks the preselected entry, picks another and presses OK. */
    static void chooseDevice(int preselected, int pick) throws Exception {
        AccountSelectionDialog choice = waitFor(AccountSelectionDialog.class);
        JList<?> list = onEdt(() -> parts(choice, JList.class).get(0));
        assertEquals(preselected, (int) onEdt(list::getSelectedIndex));
        SwingUtilities.invokeLater(() -> {
            list.setSelectedIndex(pick);
            button(choice, "OK").doClick();
        });
        waitUntil(() -> !choice.isShowing());
    }

    static <T> List<T> parts(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(parts((Container) child, type));
            }
        }
        return found;
    }

    /** Writes the settings file: live trading and the given lines. */
    public static void writeIni(String lines) throws Exception {
        Files.writeString(Paths.get(System.getProperty("jtsConfigDir"), "jts.ini"), "[Logon]\ntradingMode=l\n" + lines);
    }

    /** A login window for alice that is disposed on close, shown here or (as it does by itself) later. */
    static DemoLoginForm newForm(String password, boolean show) throws Exception {
        return onEdt(() -> {
            DemoLoginForm f = new DemoLoginForm(null, new UserCredentials("alice", password));
            f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            if (show) {
                f.setVisible(true);
            }
            return f;
        });
    }

    public static void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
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

    public static void waitUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onEdt(c)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static AbstractButton button(Container c, String text) {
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

    static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for a modal dialog, returns its text and closes it. */
    public static String closeDialog() throws Exception {
        Dialog dialog = waitFor(Dialog.class);
        assertNotNull("no dialog", dialog);
        StringBuilder text = new StringBuilder();
        collectText(dialog, text);
        SwingUtilities.invokeLater(dialog::dispose);
        waitUntil(() -> !dialog.isShowing());
        return text.toString();
    }

    static void collectText(Component c, StringBuilder text) {
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            text.append(((JLabel) c).getText()).append('\n');
        } else if (c instanceof JTextComponent) {
            text.append(((JTextComponent) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectText(child, text);
            }
        }
    }

    static JLabel findLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText()) && child.isShowing()) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                JLabel found = findLabel((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
