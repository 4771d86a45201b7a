package obtator.jutils;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUtils {

    private static final Logger LOG = LogManager.getLogger(DialogUtils.class);

    private DialogUtils() {
    }

    /**
     * Shows a modal error message on the event thread and waits until it is closed.
     */
    public static void showError(Component parent, String message) {
        Runnable show = () -> JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(show);
        } catch (InterruptedException | InvocationTargetException e) {
            LOG.error("Unable to show the error '{}'.", message, e);
        }
    }
}
