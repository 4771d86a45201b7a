/*
 * Reacts to a change of the update channel choice. It refreshes the dialog state and the channel,
 * then shows the JDK warning only when the preferred channel does not fit the running JDK.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.autoupdate.PreferredChannel;

class ChannelUpdateListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    ChannelUpdateListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dialog.updateState();
        DemoLoginForm.updateChannel(this.dialog);
        DemoLoginForm.getJdkWarning(this.dialog).setVisible(PreferredChannel.isIncompatibleWithCurrentJDK(this.dialog.getPreferredChannel()));
    }
}
