package obtator.jconnection;

import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A small "connecting" note shown under a window while the log-in runs.
 */
public final class ProgressDialogs {

    private static final Map<Window, JWindow> shown = new WeakHashMap<>();

    private ProgressDialogs() {
    }

    public static void show(Window owner, String text) {
        SwingUtilities.invokeLater(() -> {
            if (owner == null || shown.containsKey(owner)) {
                return;
            }
            JWindow note = new ConnectionWindow(owner);
            JLabel label = new JLabel(text);
            label.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
            note.add(label);
            note.pack();
            note.setLocation(owner.getX() + (owner.getWidth() - note.getWidth()) / 2, owner.getY() + owner.getHeight());
            note.setVisible(true);
            shown.put(owner, note);
        });
    }

    public static void hide(Window owner) {
        SwingUtilities.invokeLater(() -> {
            JWindow note = shown.remove(owner);
            if (note != null) {
                note.dispose();
            }
        });
    }
}
