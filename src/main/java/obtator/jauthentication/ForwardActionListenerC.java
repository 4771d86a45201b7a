/*
 * ActionListener that passes each click to the static SmsCodeDialog.showLinkPanelFor for the
 * dialog given at construction.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionListenerC implements ActionListener {
    final SmsCodeDialog dialog;

    ForwardActionListenerC(SmsCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        SmsCodeDialog.showLinkPanelFor(dialog);
    }
}
