package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jutils.StringUtils;

/**
 * Does nothing while the user name is empty. Moves focus to the password field while the
 * password is empty, otherwise passes the event on to the delegate.
 */
class FocusGuardActionListener implements ActionListener {
   
   final LoginFormPanel owner;
   
   final ActionListener delegate;
   
   FocusGuardActionListener(LoginFormPanel owner, ActionListener delegate) {
      
      this.owner = owner;
      this.delegate = delegate;
   }
   
    @Override
    public void actionPerformed(ActionEvent e) {
        
       String BSection = ApplicationContext.getFlowKey(); boolean b = StringUtils.isNotEmpty(owner.getTrimmedUserName());
       if (BSection != null) {
          if (!b) {
             return;
          }
          if (BSection != null) {
             // From here on, b means the password is empty.
             b = StringUtils.isEmpty(owner.getPassword());
          }
       }
       // Without a flow key, b still means the user name is not empty. In that case focus moves
       // and the delegate also runs.
       if (b) {
           LoginFormPanel.passwordFieldOf(owner).requestFocus();
           if (BSection != null)
              return;
        }
       delegate.actionPerformed(e);
   }
}
