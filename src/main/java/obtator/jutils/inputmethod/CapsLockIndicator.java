package obtator.jutils.inputmethod;

import javax.swing.JLabel;

/**
 * Shows the caps lock warning label while caps lock is on.
 */
public class CapsLockIndicator {

    public static void update(JLabel label, boolean capsLockOn) {
        if (label != null) {
            label.setVisible(capsLockOn);
        }
    }
}
