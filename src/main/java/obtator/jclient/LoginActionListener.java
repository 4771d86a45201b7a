/*
 * Button listener that forwards each action to the dialog's handleAction.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginActionListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    LoginActionListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dialog.handleAction();
    }
}
