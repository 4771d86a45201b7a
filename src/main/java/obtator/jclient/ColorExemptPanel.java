package obtator.jclient;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that keeps its own colours when the login window is coloured for paper trading.
 */
public class ColorExemptPanel extends JPanel {

    public ColorExemptPanel(LayoutManager layout) {
        super(layout);
    }
}
