package obtator.jauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import obtator.jtscomponents.plaf.JtsLookAndFeel;

/** The password notices: shown with their links, and OK or closing runs the callback once. */
public class PasswordNoticeFrameTest {

    static PasswordNoticeFrame shown() throws Exception {
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            for (Window w : Window.getWindows()) {
                if (w instanceof PasswordNoticeFrame && w.isShowing()) return (PasswordNoticeFrame) w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notice shown");
    }

    static String text(PasswordNoticeFrame frame) {
        return DialogResultTest.find(frame, JTextPane.class, new ArrayList<>()).get(0).getText();
    }

    @Test
    public void okOrClosingRunsTheCallbackOnce() throws Exception {
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        AtomicInteger runs = new AtomicInteger();
        PasswordNoticeFrame.showExpired(null, runs::incrementAndGet);
        PasswordNoticeFrame frame = shown();
        assertTrue(text(frame), text(frame).contains("#change_pass"));
        SwingUtilities.invokeAndWait(() -> DialogResultTest.type(null, "OK").accept(frame));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, runs.get());

        PasswordNoticeFrame.showLockout(null, runs::incrementAndGet);
        PasswordNoticeFrame lockout = shown();
        assertTrue(text(lockout).contains("#contact_cs"));
        SwingUtilities.invokeAndWait(() -> lockout.dispatchEvent(new WindowEvent(lockout, WindowEvent.WINDOW_CLOSING)));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, runs.get());

        PasswordNoticeFrame.showExpiryWarning(5, null);
        assertTrue(text(shown()).contains("5 days"));
    }
}
