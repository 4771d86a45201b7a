package obtator.jtscomponents;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import obtator.trader.common.UiComponents;

public class TopDialogTest {

    @Test
    public void escapeClosesTheDialog() throws Exception {
        JFrame frame = new JFrame();
        TopDialog[] dialog = new TopDialog[1];
        JButton button = new JButton("OK");
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new TopDialog(frame, "Escape", false);
            dialog[0].getContentPane().add(button);
            UiComponents.installEscapeKey(dialog[0]);
            dialog[0].pack();
            dialog[0].setVisible(true);
        });
        assertTrue(dialog[0].isVisible());
        SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog[0].isVisible());
        frame.dispose();
    }

    @Test
    public void onTopChangeIsPublishedWithOldAndNewValue() {
        TopDialog d = new TopDialog(new JFrame(), "t", false);
        Object[] seen = new Object[2];
        d.addPropertyChangeListener("tws_ontop", e -> { seen[0] = e.getOldValue(); seen[1] = e.getNewValue(); });
        d.setOnTop(true);
        assertEquals(Boolean.FALSE, seen[0]);
        assertEquals(Boolean.TRUE, seen[1]);
        assertTrue(d.onTop());
    }
}
