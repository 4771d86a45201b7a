package obtator.jclient;

import static obtator.jclient.LoginWindowTest.button;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static obtator.jclient.LoginWindowTest.writeIni;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.jclient.login.LoginServer;
import obtator.jtscomponents.ItemPopupMenu;
import obtator.jclient.login.UserCredentials;
import obtator.trader.common.tag.TagKeys;

/** The login window's options: WAN check, on-screen keyboard, time zone, email log-in. */
public class LoginOptionsTest {

    @BeforeClass
    public static void settingsDir() throws Exception {
        System.setProperty("features", "emailLogin");
        LoginWindowTest.settingsDir();
    }

    @After
    public void close() throws Exception {
        LoginWindowTest.closeWindows();
    }

    @Test
    public void wanCheckReportsReachableAndUnreachableServers() throws Exception {
        DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, new UserCredentials("alice", "secret")));
        onEdt(() -> { form.setExpanded(true); form.updateFormVisibility(); return null; }); // More Options
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            check(form, server.getLocalPort());
            waitUntil(() -> AbstractLoginDialog.WanMessage.SUCCESS.message().equals(DemoLoginForm.wanStatusLabel(form).getText()));
            waitUntil(() -> showsWhole(DemoLoginForm.wanStatusLabel(form)));
            assertTrue(onEdt(() -> form.getLoginButton().isEnabled()));
            onEdt(() -> { DemoLoginForm.wanCheckBox(form).doClick(); return null; });
        }
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        check(form, closed);
        waitUntil(() -> AbstractLoginDialog.WanMessage.FAILURE.message().equals(DemoLoginForm.wanStatusLabel(form).getText()));
        waitUntil(() -> showsWhole(DemoLoginForm.wanStatusLabel(form)));
        assertFalse(onEdt(() -> form.getLoginButton().isEnabled()));
        // A click on the failure unchecks the box and gives the log-in back.
        onEdt(() -> {
            Component label = DemoLoginForm.wanStatusLabel(form);
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
        assertFalse(onEdt(() -> DemoLoginForm.wanCheckBox(form).isSelected() || DemoLoginForm.wanStatusLabel(form).isVisible()));
    }

    /** The status is laid out as wide as its text and icon. */
    private static boolean showsWhole(JLabel label) {
        return label.getWidth() > 0 && label.getWidth() >= label.getUI().getPreferredSize(label).width;
    }

    private static void check(DemoLoginForm form, int port) throws Exception {
        onEdt(() -> {
            DemoLoginForm.serverComboBox(form).setModel(new DefaultComboBoxModel<>(new LoginServer[] {new LoginServer("127.0.0.1", port)}));
            DemoLoginForm.wanCheckBox(form).doClick();
            return null;
        });
    }

    @Test
    public void shiftRelabelsTheKeysAndSpecialKeysStay() throws Exception {
        KeyboardPanel keyboard = onEdt(KeyboardPanel::new);
        assertEquals(1, onEdt(() -> count(keyboard, "q")).intValue());
        onEdt(() -> {
            Component shift = find(keyboard, ActionLabel.class);
            shift.setSize(10, 10);
            shift.dispatchEvent(new MouseEvent(shift, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            return null;
        });
        assertEquals(0, onEdt(() -> count(keyboard, "q")).intValue());
        assertEquals(1, onEdt(() -> count(keyboard, "Q")).intValue());
        assertEquals(2, onEdt(() -> count(keyboard, ".")).intValue());
    }

    @Test
    public void timeZoneDialogAppliesTheChosenZone() throws Exception {
        TimeZone before = TimeZone.getDefault();
        try {
            DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, null));
            onEdt(() -> {
                TimeZoneDialog dialog = TimeZoneDialog.getInstance(form);
                dialog.setVisible(true);
                find(dialog, JList.class).setSelectedValue("Asia/Tokyo", false);
                button(dialog, TagKeys.OK_TAG.getTranslated()).doClick();
                return null;
            });
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void httpProxyIsSetAndClearedOnTheSelector() throws Exception {
        ProxyConfigurator proxies = ProxyConfigurator.getInstance();
        URI web = URI.create("http://example.org/");
        proxies.setHttpProxy("127.0.0.1", 3128);
        assertEquals(new InetSocketAddress("127.0.0.1", 3128), ProxySelector.getDefault().select(web).get(0).address());
        proxies.clearHttpProxy("http");
        assertFalse(ProxySelector.getDefault().select(web).contains(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128))));
        assertFalse(proxies.isValidProxy("000.000.000.000", 80) || proxies.isValidProxy("proxy", 0));
    }

    @Test
    public void beeEntriesComeMostRecentFirstAndTheChosenOneGoesWithTheLogin() throws Exception {
        writeIni("beeEnabled=true\n");
        try {
            new BeeUserList().promoteUser(new BeeUser("u1@10"));
            waitUntil(() -> "u1@10".equals(firstEntry()));
            BeeUserList users = new BeeUserList();
            users.promoteUser(new BeeUser("u2@20"));
            waitUntil(() -> "u2@20".equals(firstEntry()));
            DemoLoginForm form = onEdt(() -> new DemoLoginForm(null, null));
            assertEquals("u1@10", onEdt(() -> {
                ((JComboBox<?>) form.getFooterComponent()).setSelectedIndex(2);
                return form.getBeeUser().toKey();
            }));
        } finally {
            writeIni("");
        }
    }

    /** Email log-in fills the last saved account; a press on the field lists them: one removed from jts.ini, one chosen. */
    @Test
    public void emailLoginOffersTheSavedAccounts() throws Exception {
        writeIni("[demo]\n1=ann@example.com\n2=bob@example.com\n");
        try {
            DemoLoginForm form = LoginWindowTest.newForm("secret", true);
            JTextField field = onEdt(form::getUserField);
            onEdt(() -> { form.getRememberCheckBox().doClick(); return null; });
            waitUntil(() -> "bob@example.com".equals(field.getText()));
            onEdt(() -> {
                field.setText("zed@example.com");
                field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
                return null;
            });
            waitUntil(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
            ItemPopupMenu popup = (ItemPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            assertEquals(2, popup.getItems().size());
            onEdt(() -> { find(popup, JButton.class).doClick(); return null; });
            String ini = Paths.get(System.getProperty("jtsConfigDir"), "jts.ini").toString();
            waitUntil(() -> !Files.readString(Paths.get(ini)).contains("ann@"));
            onEdt(() -> {
                Component row = find(popup, JButton.class).getParent();
                row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
                return null;
            });
            assertEquals("bob@example.com", onEdt(field::getText));
            onEdt(() -> { form.getRememberCheckBox().doClick(); return null; });
            waitUntil(() -> "alice".equals(field.getText()));
        } finally {
            writeIni("");
        }
    }

    private static String firstEntry() {
        JComboBox<String> combo = new JComboBox<>();
        new BeeUserList().fillComboBox(combo);
        return combo.getItemCount() > 2 ? combo.getItemAt(1) : null;
    }

    static int count(Container c, String text) {
        int n = 0;
        for (Component child : c.getComponents()) {
            if (child instanceof Raised3DLabel && text.equals(((Raised3DLabel) child).getText().trim())) {
                n++;
            }
            if (child instanceof Container) {
                n += count((Container) child, text);
            }
        }
        return n;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
