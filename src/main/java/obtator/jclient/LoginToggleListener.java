package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginToggleListener implements ActionListener
{
    final ApplicationContext dialog;
    
    LoginToggleListener(final ApplicationContext dialog) {
        this.dialog = dialog;
    }
    
    /**
     * The target's enabled state follows the checkbox. With a token set, checking shows details
     * and returns early. Unchecking hides the warning and stops any WAN check, then clears it so
     * it is not stopped twice.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean selected = ApplicationContext.getToggleBox(this.dialog).isSelected();
        final boolean b = ApplicationContext.getToken() != null;
        ApplicationContext.getToggleTarget(this.dialog).setEnabled(selected);
        this.dialog.setToggleSelected(selected);
        if (b) {
            if (selected) {
                ApplicationContext.showToggleDetails(this.dialog);
                return;
            }
            if (ApplicationContext.getToggleWarning(this.dialog).isVisible()) {
                ApplicationContext.getToggleWarning(this.dialog).setVisible(false);
            }
            if (ApplicationContext.getWanCheck(this.dialog) != null) {
                WanLoginCheck.stopCheckOf(ApplicationContext.getWanCheck(this.dialog));
                ApplicationContext.setWanCheck(this.dialog, null);
            }
        }
        else if (selected) {
            ApplicationContext.getToggleWarning(this.dialog).setVisible(false);
        }
        this.dialog.updateState();
    }
}
