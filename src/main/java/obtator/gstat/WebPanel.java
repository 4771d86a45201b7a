package obtator.gstat;

import javafx.embed.swing.JFXPanel;

/**
 * The Swing panel a status page's web view is shown in.
 */
class WebPanel extends JFXPanel {

    final GstatMessagePanel owner;

    WebPanel(GstatMessagePanel owner) {
        this.owner = owner;
        setOpaque(false);
    }
}
