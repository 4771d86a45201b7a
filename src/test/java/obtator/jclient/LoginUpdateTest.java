package obtator.jclient;

import static obtator.jclient.LoginWindowTest.button;
import static obtator.jclient.LoginWindowTest.closeDialog;
import static obtator.jclient.LoginWindowTest.closeWindows;
import static obtator.jclient.LoginWindowTest.newForm;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitFor;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.autoupdate.DummyAutoUpdateService;
import obtator.autoupdate.PreferredChannel;
import obtator.download.LauncherJarDownloader;
import obtator.jsetting.IniFile;
import obtator.trader.common.url.WebRegionMgr;

/** The window's update rows and failures, its server choice and its server look-up mode. */
public class LoginUpdateTest {

    /** The dummy service (channel from qa.channel), except that a restart is recorded, not run. */
    public static class Updates extends DummyAutoUpdateService {
        static volatile PreferredChannel restartedWith;

        @Override
        public void restartJvm(PreferredChannel newChannel, boolean skipUpdateCheck) {
            restartedWith = newChannel;
        }
    }

    private DemoLoginForm form;

    @BeforeClass
    public static void settings() throws Exception {
        System.setProperty("obtator.autoupdate.serviceImpl", Updates.class.getName());
        System.setProperty("qa.channel", "beta");
        System.setProperty("install4jType", "updatable");
        LoginWindowTest.settingsDir();
        LoginWindowTest.writeIni("[Communication]\nPeer=127.0.0.1:4001\n");
    }

    @Before
    public void showWindow() throws Exception {
        form = newForm("secret", false);
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void otherChannelOffersTheRestartOnIt() throws Exception {
        @SuppressWarnings("unchecked")
        JComboBox<PreferredChannel> channels = (JComboBox<PreferredChannel>) form.getChannelSelector();
        AbstractButton restart = button((Container) form.getChannelHint(), "Restart");
        assertEquals(PreferredChannel.BETA, onEdt(channels::getSelectedItem));
        assertTrue("the current channel in italics", onEdt(() -> channels.getRenderer()
                .getListCellRendererComponent(new JList<>(), PreferredChannel.BETA, 0, false, false).getFont().isItalic()
                && !channels.getRenderer().getListCellRendererComponent(new JList<>(), PreferredChannel.ALPHA, 1, false, false).getFont().isItalic()));
        assertFalse(onEdt(restart::isVisible));
        onEdt(() -> { channels.setSelectedItem(PreferredChannel.ALPHA); return null; });
        assertTrue(onEdt(() -> restart.isVisible() && !DemoLoginForm.getJdkWarning(form).isVisible()));
        onEdt(() -> { restart.doClick(); return null; });
        assertEquals(PreferredChannel.ALPHA, Updates.restartedWith);
        onEdt(() -> { channels.setSelectedItem(PreferredChannel.BETA); return null; });
        assertFalse(onEdt(restart::isVisible));
    }

    @Test
    public void updateAndDownloadFailuresAreReported() throws Exception {
        form.getController().reportUpdateFailure(true);
        assertTrue(closeDialog().contains("Login failed while application was updating to a test build. Please restart application"));

        Path served = Files.createTempDirectory("served");
        Files.write(served.resolve("lib.jar"), "third party".getBytes(StandardCharsets.UTF_8));
        File jars = new File(Files.createTempDirectory("install").toFile(), "jars");
        try (StandIn server = new StandIn("stubs/jarserver/JarServer.java", served.toString())) {
            System.setProperty("installDir", jars.getParent());
            System.setProperty("thirdPartyJars", "lib.jar");
            System.setProperty("thirdPartyJarsUrl", "http://127.0.0.1:" + server.port);
            LauncherJarDownloader.downloadDefault();
            waitUntil(() -> LauncherJarDownloader.getDownloadCache().isFinished());
        }
        File old = new File(jars, "lib_1.dat");
        assertTrue(old.createNewFile());
        // OK keeps the program running and drops the old versions of the downloaded jars.
        form.getController().reportUpdateFailure(false);
        Dialog dialog = waitFor(Dialog.class);
        onEdt(() -> { button(dialog, "OK").doClick(); return null; });
        waitUntil(() -> !old.exists());
        assertEquals(1, jars.list().length);
    }

    @Test
    public void chosenServerAndLookupModeGoToTheSettings() throws Exception {
        IniFile.setSingleValue(IniFile.COMMUNICATION_SECTION, IniFile.PEER, "127.0.0.1:4999");
        onEdt(() -> { DemoLoginForm.serverComboBox(form).setSelectedIndex(0); return null; });
        waitUntil(() -> "127.0.0.1:4001".equals(IniFile.getPeer()));

        JComboBox<WebRegionMgr.CookbookMode> modes = DemoLoginForm.getCookbookModeCombo(form);
        onEdt(() -> { modes.setSelectedItem(WebRegionMgr.CookbookMode.IPV4); return null; });
        waitUntil(() -> "ipv4".equals(IniFile.getSingleString(IniFile.COMMUNICATION_SECTION, IniFile.USE_COOKBOOK, "")));
        close();
        showWindow();
        assertEquals(WebRegionMgr.CookbookMode.IPV4, onEdt(DemoLoginForm.getCookbookModeCombo(form)::getSelectedItem));
        onEdt(() -> { DemoLoginForm.getCookbookModeCombo(form).setSelectedItem(WebRegionMgr.CookbookMode.DEFAULT); return null; });
        waitUntil(() -> IniFile.getSingleString(IniFile.COMMUNICATION_SECTION, IniFile.USE_COOKBOOK, "").isEmpty());
    }
}
