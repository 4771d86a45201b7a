/*
 * ActionListener that passes each click to the static SmsCodeDialog.showCodePanelFor for the
 * dialog it holds.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionListenerB implements ActionListener {
  final SmsCodeDialog dialog;

  ForwardActionListenerB(SmsCodeDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    SmsCodeDialog.showCodePanelFor(dialog);
  }
}
