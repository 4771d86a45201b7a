/*
 * An action that calls showHelp on the given AuthenticationDialog, which opens its help link over
 * the active window.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TaggedTraderAction;

class DialogHelpAction extends TaggedTraderAction {
   final AuthenticationDialog dialog;

   DialogHelpAction(AuthenticationDialog dialog, String key) {
      super(key);
      this.dialog = dialog;
   }

   @Override
   public void handleAction(ActionEvent e) {
      this.dialog.showHelp();
   }
}
