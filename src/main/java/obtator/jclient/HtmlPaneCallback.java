package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refits the info panel's window after a link of its text was followed.
 */
class HtmlPaneCallback implements ActionListener {

    final HtmlInfoPanel owner;

    HtmlPaneCallback(HtmlInfoPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.revalidate();
        owner.repaint();
    }
}
