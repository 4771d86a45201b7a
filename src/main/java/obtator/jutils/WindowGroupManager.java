package obtator.jutils;

import java.awt.Window;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import obtator.jclient.IToFrontAsGroupWindow;

/**
 * Shows and raises group windows; raising a window also raises the visible group windows it owns,
 * so its dialogs stay above it.
 */
public class WindowGroupManager {

    private static final WindowGroupManager INSTANCE = new WindowGroupManager();

    /** Dialogs raised with every group, while they show. */
    private final Set<Window> registered = Collections.newSetFromMap(new WeakHashMap<>());

    public static WindowGroupManager getInstance() {
        return INSTANCE;
    }

    public void register(Window dialog) {
        registered.add(dialog);
    }

    public void setVisible(IToFrontAsGroupWindow window, boolean visible) {
        window.setVisibleJts(visible);
    }

    public void toFront(IToFrontAsGroupWindow window) {
        window.toFrontJts();
    }

    /** Runs the window's own to-front task on the event thread. */
    public static void invokeToFront(IToFrontAsGroupWindow window, Runnable toFrontTask) {
        if (SwingUtilities.isEventDispatchThread()) {
            toFrontTask.run();
        } else {
            SwingUtilities.invokeLater(toFrontTask);
        }
    }

    /** Raises the window, then the visible group windows it owns. */
    public static void raiseGroup(IToFrontAsGroupWindow window) {
        window.internalToFront();
        if (window instanceof Window) {
            for (Window owned : ((Window) window).getOwnedWindows()) {
                if (owned.isVisible() && owned instanceof IToFrontAsGroupWindow) {
                    ((IToFrontAsGroupWindow) owned).internalToFront();
                }
            }
        }
        for (Window dialog : INSTANCE.registered) {
            if (dialog.isShowing()) {
                dialog.toFront();
            }
        }
    }
}
