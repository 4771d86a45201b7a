package obtator.jclient;

import static obtator.jclient.LoginWindowTest.button;
import static obtator.jclient.LoginWindowTest.onEdt;
import static obtator.jclient.LoginWindowTest.waitFor;
import static obtator.jclient.LoginWindowTest.waitUntil;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Test;

import obtator.StandIn;
import obtator.download.LauncherJarDownloader;
import obtator.ji18n.Translations;
import obtator.jclient.login.UserCredentials;

/** After the log-in, the hand-off waits for the program's jars; a failed download is reported. */
public class DownloadWaitTest {

    @After
    public void close() throws Exception {
        LoginWindowTest.closeWindows();
    }

    @Test
    public void failedJarDownloadIsReportedAfterTheHandOff() throws Exception {
        LoginWindowTest.settingsDir();
        Path served = Files.createTempDirectory("served");
        String digest = "0".repeat(64);
        // the remote digest matches the launcher's, the jar does not: the download fails
        Files.writeString(served.resolve("main.jar"), "not the main jar");
        Files.writeString(served.resolve("main.jar.sha256"), digest);
        try (StandIn jarServer = new StandIn("stubs/jarserver/JarServer.java", served.toString());
                StandIn loginServer = new StandIn("stubs/loginserver/LoginServer.java", "-", "alice:secret")) {
            System.setProperty("installDir", Files.createTempDirectory("install").toString());
            System.setProperty("internalJars", "main.jar");
            System.setProperty("internalJarsUrl", "http://127.0.0.1:" + jarServer.port);
            System.setProperty("mainJarName", "main.jar");
            System.setProperty("mainJarDigest", digest);
            LauncherJarDownloader.downloadDefault();
            LoginWindowTest.writeIni("[Communication]\nPeer=127.0.0.1:" + loginServer.port + "\n");
            DemoLoginForm form = onEdt(() -> {
                DemoLoginForm f = new DemoLoginForm(null, new UserCredentials("alice", "secret"));
                f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                f.setVisible(true);
                f.setBusy(true);
                f.getPasswordField().setText("secret");
                f.getLoginButton().doClick();
                return f;
            });
            Dialog dialog = waitFor(Dialog.class);
            StringBuilder text = new StringBuilder();
            LoginWindowTest.collectText(dialog, text);
            assertTrue(text.toString(), text.toString().contains(Translations.translate("Obtator_download_error")));
            assertTrue(onEdt(() -> !form.isVisible() && !form.getUserField().isEditable()));
            // OK carries on with the program
            onEdt(() -> { button(dialog, "OK").doClick(); return null; });
            waitUntil(() -> !dialog.isShowing());
        }
    }
}
