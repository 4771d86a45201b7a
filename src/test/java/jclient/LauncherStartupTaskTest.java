package jclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obtator.autoupdate.UpdateErrorDialog;

public class LauncherStartupTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Set<Window> answered = new HashSet<>();

    @After
    public void clearProperties() {
        System.clearProperty("qa.simulateUpdateError");
        System.clearProperty("install4jType");
        System.clearProperty("installDir");
    }

    @Test
    public void failedUpdateCheckShowsDialogAndTryAgainRetries() throws Exception {
        System.setProperty("installDir", tmp.getRoot().getPath());
        System.setProperty("install4jType", "updatable");
        System.setProperty("qa.simulateUpdateError", "true");
        AtomicBoolean otherLaunchers = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            new LauncherStartupTask(new String[] {tmp.getRoot().getPath()}, otherLaunchers).run();
            done.countDown();
        });
        tryAgain(awaitDialog());
        // the retry fails again: a second dialog must come
        Window second = awaitDialog();
        System.clearProperty("qa.simulateUpdateError");
        tryAgain(second);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(otherLaunchers.get());
    }

    private Window awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof UpdateErrorDialog && w.isShowing() && answered.add(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no update error dialog shown");
    }

    private static void tryAgain(Window dialog) throws Exception {
        // the dialog is built on the event thread, so its parts are read there too
        SwingUtilities.invokeAndWait(() -> findButton(dialog).doClick());
    }

    private static JButton findButton(Container c) {
        for (Component child : c.getComponents()) {
            JButton b = child instanceof JButton ? (JButton) child
                    : child instanceof Container ? findButton((Container) child) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
