/*
 * Tagged action whose handler ignores the event and passes its owning SecurityCodeDialog to the
 * static callSubmitCode helper.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

class ConfirmAction extends TaggedTraderAction {
    final SecurityCodeDialog owner;
    
    ConfirmAction(SecurityCodeDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent actionevent) {
        SecurityCodeDialog.callSubmitCode(owner);
    }
}
