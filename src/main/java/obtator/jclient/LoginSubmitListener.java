/*
 * Handles the login button: with a token it checks the credentials before starting a tracked
 * login.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jauthentication.CipherUtil;

class LoginSubmitListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    LoginSubmitListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean b = ApplicationContext.getToken() != null;
        if (b) {
            // The checks run in order: missing credentials, then a user name that CipherUtil
            // cannot encrypt, which is reported as too long, then a disabled button. Each stops
            // the login.
            if (this.dialog.hasMissingCredentials()) {
                this.dialog.onMissingCredentials();
                return;
            }
            if (CipherUtil.encryptString(this.dialog.getLoginForm().getTrimmedUserName()) == null) {
                this.dialog.onLongUsername();
                return;
            }
            if (!this.dialog.getLoginButton().isEnabled()) {
                return;
            }
            // The tracker starts only on the token path and before onLogin. Without a token,
            // onLogin runs with no checks.
            DemoLoginForm.getLoginTracker(this.dialog).start();
        }
        this.dialog.onLogin();
    }
}
