/*
 * Shows the error dialog for a login that failed because of the timing of auto updates, and picks
 * the message by update channel. With a flow key, an empty product name becomes "application", and
 * nightly or beta channels get the beta/nightly text. Without a flow key the plain text is always
 * used. The dialog is parented to the controller's active view window.
 */
package obtator.jclient;

import javax.swing.JOptionPane;

import obtator.autoupdate.AutoUpdateRunner;
import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

class AutoUpdateLoginFailedTask implements Runnable {
   
   final LoginConnectionController owner;
   
    AutoUpdateLoginFailedTask(LoginConnectionController owner) {
       
       this.owner = owner;
    }
    
   @Override
   public void run() {
      String CRASH_ = ApplicationContext.getFlowKey();
      String productName = jclient.LauncherConfig.getProductName();
      boolean fieldsInvalid = StringUtils.isEmpty(productName);
      if (CRASH_ != null) {
         if (fieldsInvalid) {
            productName = "application";
         }
         // The flag is reused here to mean the nightly channel, or the beta channel in the check
         // below.
         fieldsInvalid = AutoUpdateRunner.isNightlyChannel();
      }
      if (CRASH_ != null) {
         if (!fieldsInvalid) {
            fieldsInvalid = AutoUpdateRunner.isBetaChannel();
         }
      }
      String message;
      if (fieldsInvalid) {
          message = Translations.format(
             "Obtator_login_failed_due_to_timing_of_auto_updates_error_beta_nightly", productName
                  , productName);
          // Without a flow key the flag still holds the empty-name test, so the plain message
          // replaces this one.
          if (CRASH_ == null) {
             message = Translations.format(
                "Obtator_login_failed_due_to_timing_of_auto_updates_error", productName);
          }
      } else {
         message = Translations.format(
             "Obtator_login_failed_due_to_timing_of_auto_updates_error", productName);
      }

      String title = "";
      JOptionPane.showMessageDialog(LoginConnectionController.activeView(owner).getParentWindow(), message, title,
              JOptionPane.ERROR_MESSAGE);
   }
}
