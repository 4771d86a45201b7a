/*
 * Wraps another menu item listener and, after it runs, updates whether the form's user name field
 * accepts input.
 */
package obtator.jclient;

import javax.swing.JTextField;

import obtator.trader.common.document.LauncherTextField;
import obtator.jtscomponents.MenuItem;
import obtator.jtscomponents.MenuItemListener;

class LoginFormFieldListener implements MenuItemListener
{
    final MenuItemListener delegate;
    final LoginFormPanel owner;
    
    LoginFormFieldListener(final LoginFormPanel owner, final MenuItemListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }
    
    @Override
    public void itemChanged(final MenuItem e) {
        final boolean b = ApplicationContext.getToken() != null;
        // The delegate runs first, so its effects are in place before the field state changes.
        this.delegate.itemChanged(e);
        JTextField field = LoginFormPanel.userNameFieldOf(this.owner);
        // With a token, a field that is not a LauncherTextField is left untouched.
        if (b) {
            if (!(field instanceof LauncherTextField)) {
                return;
            }
            field = LoginFormPanel.userNameFieldOf(this.owner);
        }
        final LauncherTextField launcherTextField = (LauncherTextField)field;
        // With a token, the field accepts only in email login mode with at least one stored
        // setting. Without a token, the email flag alone decides. This matches the rule in
        // updateFieldStates.
        boolean b2 = LoginFormPanel.isEmailLoginOf(this.owner);
        if (b && b2) {
            b2 = LoginFormPanel.settingsOf(this.owner).getCount() > 0;
        }
        launcherTextField.setAccepting(b2);
        // Repaints the field so the new accepting state shows.
        LoginFormPanel.userNameFieldOf(this.owner).repaint();
    }
}
