package obtator.jclient;

import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static obtator.jclient.LoginWindowTest.writeIni;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.feature.welcome.SplashLauncher;
import obtator.feature.welcome.ads.AdImagePanel;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.ActionButton;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.TagKeys;

/** The single login frame, the read-only notice and the caps lock warning of the login window. */
public class LoginFrameTest {

    @BeforeClass
    public static void settingsDir() throws Exception {
        LoginWindowTest.settingsDir();
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            SplashLauncher.getInstance().close();
            return null;
        });
        LoginWindowTest.closeWindows();
    }

    /**
     * The frame holds the login fields beside the ad and the tagline; the phone's second factor shows in it,
     * a wrong code gives the login back in it, the right one logs in and the frame steps aside.
     */
    @Test
    public void singleFrameHostsTheLoginTheAdAndTheSecondFactor() throws Exception {
        Path ads = Files.createTempDirectory("ads");
        ImageIO.write(new BufferedImage(30, 25, BufferedImage.TYPE_INT_RGB), "png", ads.resolve("a1.png").toFile());
        try (StandIn adServer = new StandIn("stubs/adserver/AdServer.java", ads.toString());
                StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "mo:pw:mobile")) {
            System.setProperty("adServerUrl", "http://127.0.0.1:" + adServer.port);
            writeIni("singleLoginFrame=true\n[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials("mo", "pw")));
            waitUntil(LoginDialogsManager::isDialogVisible);
            SplashScreen frame = (SplashScreen) LoginDialogsManager.getDialog();
            assertTrue(onEdt(() -> !form.isShowing() && SwingUtilities.isDescendingFrom(form.getUserField(), frame)));
            waitUntil(() -> find(frame, c -> c instanceof JLabel && ((JLabel) c).getIcon() != null
                    && SwingUtilities.getAncestorOfClass(AdImagePanel.class, c) != null) != null);
            BufferedImage painted = onEdt(() -> {
                BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                frame.getRootPane().paint(image.getGraphics());
                return image;
            });
            assertTrue("no tagline", countPixels(painted, java.awt.Color.LIGHT_GRAY.getRGB()) > 20);

            for (String code : new String[] {"00000000", null}) {
                onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
                String shown = server.await("phone app of mo");
                Window dialog = waitFor(w -> w instanceof JDialog && LoginDialogsManager.isDialogShowingFor(w));
                assertTrue(onEdt(() -> dialog.getOwner() == frame && frame.isShowing() && !dialog.isShowing()));
                enterCode(frame, code != null ? code : shown.substring(shown.lastIndexOf(' ') + 1));
                if (code != null) {
                    assertTrue(LoginWindowTest.closeDialog().contains("Login failed"));
                    waitUntil(() -> SwingUtilities.isDescendingFrom(form.getUserField(), frame) && form.getLoginButton().isEnabled());
                }
            }
            assertEquals("login mo accepted", server.await("login mo"));
            waitUntil(() -> !frame.isShowing());
        }
    }

    /** Follows the dialog's link to the code entry, types the code and confirms it. */
    private static void enterCode(SplashScreen frame, String code) throws Exception {
        onEdt(() -> {
            JTextPane link = (JTextPane) find(frame, c -> c instanceof JTextPane && ((JTextPane) c).getText().contains("href"));
            link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null, "link"));
            return null;
        });
        onEdt(() -> {
            JTextComponent field = (JTextComponent) find(frame, c -> c instanceof LauncherTextField && c.isEnabled());
            field.setText(code);
            ((AbstractButton) find(field.getParent(), c -> c instanceof ActionButton)).doClick();
            return null;
        });
    }

    /** Once the session went read-only, the next second factor shows the notice; its hide button is remembered. */
    @Test
    public void afterGoingReadOnlyTheSecondFactorShowsTheNotice() throws Exception {
        try (StandIn server = new StandIn("stubs/loginserver/LoginServer.java", "-", "ann:pw1", "rob:pw2:challenge", "console")) {
            writeIni("[Communication]\nPeer=127.0.0.1:" + server.port + "\n");
            DemoLoginForm ann = logIn("ann", "pw1");
            waitUntil(() -> !ann.isVisible());
            server.type("close ann"); // each session ends before the next log-in
            LoginWindowTest.closeDialog();
            DemoLoginForm rob = logIn("rob", "pw2");
            AbstractButton readOnly = (AbstractButton) waitForShowing(c -> c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
                    && ((AbstractButton) c).getAction().getClass().getSimpleName().equals("ReadOnlyAction"));
            assertTrue(onEdt(() -> find(SwingUtilities.getWindowAncestor(readOnly), c -> c instanceof HtmlInfoPanel) == null));
            onEdt(() -> { readOnly.doClick(); return null; });
            assertEquals("read-only login rob accepted", server.await("read-only login rob"));
            waitUntil(() -> !rob.isVisible());
            server.type("close rob");
            LoginWindowTest.closeDialog();

            logIn("rob", "pw2");
            Component notice = waitForShowing(c -> c instanceof HtmlInfoPanel);
            assertTrue(onEdt(() -> {
                javax.swing.text.Document text = ((JTextPane) find(notice, c -> c instanceof JTextPane)).getDocument();
                return text.getText(0, text.getLength()).contains(TagKeys.MOBILE_APP.getTranslated());
            }));
            Window window = SwingUtilities.getWindowAncestor(notice);
            int height = window.getHeight();
            onEdt(() -> { ((AbstractButton) find(notice, c -> c instanceof LauncherIconButton)).doClick(); return null; });
            assertTrue(onEdt(() -> !notice.isVisible() && window.getHeight() < height));
            waitUntil(() -> IniFile.getSingleString("UI", "displayOptions", "").contains(DisplayOptions.HIDE_INFO_PANEL));
        }
    }

    @Test
    public void capsLockShowsTheWarning() throws Exception {
        writeIni("");
        DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials("alice", "secret")));
        // the dispatcher watches the keys of whichever window of the program has the focus
        waitUntil(() -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != null);
        Robot robot = new Robot();
        boolean on = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        assertEquals(on, onEdt(() -> LoginWindow.getCapsLockLabel(form).isVisible()));
        for (int i = 0; i < 2; i++) {
            robot.keyPress(KeyEvent.VK_CAPS_LOCK);
            robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
            on = !on;
            boolean expected = on;
            waitUntil(() -> LoginWindow.getCapsLockLabel(form).isVisible() == expected);
        }
    }

    private static DemoLoginForm logIn(String user, String password) throws Exception {
        DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials(user, password)));
        waitUntil(form::isShowing);
        onEdt(() -> { form.setBusy(true); form.getLoginButton().doClick(); return null; });
        return form;
    }

    private static int countPixels(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += image.getRGB(x, y) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    private static Window waitFor(Predicate<Window> test) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (test.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    private static Component waitForShowing(Predicate<Component> test) throws Exception {
        Component[] found = new Component[1];
        waitFor(w -> w.isShowing() && (found[0] = find(w, test)) != null);
        return found[0];
    }

    private static Component find(Component c, Predicate<Component> test) {
        if (test.test(c) && c.isShowing()) {
            return c;
        }
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component found = find(k, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
