/*
 * Tagged action whose handler ignores the event and passes its owning SecurityCodeDialog to the
 * static callFinish helper on that dialog class.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

class CancelAction extends TaggedTraderAction {
    final SecurityCodeDialog owner;
    
    CancelAction(SecurityCodeDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent actionevent) {
        SecurityCodeDialog.callFinish(owner);
    }
}
