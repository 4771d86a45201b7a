package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel closes the time zone dialog without a change.
 */
class CancelButtonListener implements ActionListener {

    final TimeZoneDialog owner;

    CancelButtonListener(TimeZoneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
