package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK in the time zone dialog applies the selected zone.
 */
class OkButtonListener implements ActionListener {

    final TimeZoneDialog owner;

    OkButtonListener(TimeZoneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TimeZoneDialog.onDoubleClick(owner);
    }
}
