/*
 * Starts a login from an action event, but only when the form is ready.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginEnableListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    LoginEnableListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // With a token, the user name must be valid and the login button enabled. Without a token,
        // a valid user name alone is enough.
        final boolean b = ApplicationContext.getToken() != null;
        boolean m = this.dialog.getLoginForm().isUserNameValid();
        if (b) {
            if (!m) {
                return;
            }
            m = this.dialog.getLoginButton().isEnabled();
        }
        if (!m) {
            return;
        }
        this.dialog.onLogin();
    }
}
