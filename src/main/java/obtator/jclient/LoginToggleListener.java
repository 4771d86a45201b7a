/*
 * Mirrors the toggle check box into its target control and the dialog, then adjusts the warning
 * and any running WAN check.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginToggleListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    LoginToggleListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean selected = DemoLoginForm.getToggleBox(this.dialog).isSelected();
        final boolean b = ApplicationContext.getToken() != null;
        // The target is enabled exactly when the box is selected.
        DemoLoginForm.getToggleTarget(this.dialog).setEnabled(selected);
        this.dialog.setToggleSelected(selected);
        if (b) {
            // With a token, selecting shows the details and returns without updateState. Clearing
            // the box hides the warning and stops and forgets any WAN check so it does not keep
            // running.
            if (selected) {
                DemoLoginForm.showToggleDetails(this.dialog);
                return;
            }
            if (DemoLoginForm.getToggleWarning(this.dialog).isVisible()) {
                DemoLoginForm.getToggleWarning(this.dialog).setVisible(false);
            }
            if (DemoLoginForm.getWanCheck(this.dialog) != null) {
                WanLoginCheck.stopCheckFor(DemoLoginForm.getWanCheck(this.dialog));
                DemoLoginForm.setWanCheck(this.dialog, null);
            }
        }
        else if (selected) {
            // Without a token, selecting hides the warning; clearing changes nothing here.
            DemoLoginForm.getToggleWarning(this.dialog).setVisible(false);
        }
        this.dialog.updateState();
    }
}
