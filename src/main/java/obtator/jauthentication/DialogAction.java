/*
 * An action whose handleAction submits the given CardValuesDialog through
 * CardValuesDialog.callSubmit; the key goes to TaggedTraderAction.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;
import obtator.trader.action.TaggedTraderAction;

class DialogAction extends TaggedTraderAction {
   final CardValuesDialog controller;

   DialogAction(CardValuesDialog controller, String key) {
      super(key);
      this.controller = controller;
   }

   @Override
   public void handleAction(ActionEvent event) {
      CardValuesDialog.callSubmit(this.controller);
   }
}
