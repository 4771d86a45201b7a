package obtator.jutils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Plain option pane message; the type is a JOptionPane message type.
 */
public class MessageBox {

    public static void show(Component parent, String title, String message, Integer messageType) {
        // Callers may pass an error code; anything that is not an option pane type shows as an error.
        int type = messageType == null || messageType < JOptionPane.PLAIN_MESSAGE || messageType > JOptionPane.QUESTION_MESSAGE
                ? JOptionPane.ERROR_MESSAGE : messageType.intValue();
        JOptionPane.showMessageDialog(parent, message, title, type);
    }
}
