package obtator.trader.common;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Window helpers shared by the dialogs.
 */
public class WindowSupport {

    /** Escape in the window runs the action (its dismiss action). */
    public static void registerAction(RootPaneContainer window, Action action) {
        JComponent root = window.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);
        root.getActionMap().put(action, action);
    }
}
