package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

/**
 * Tagged action that passes its owning AccountSelectionDialog to the static cancelFromAction
 * helper when fired; the event itself is not read.
 */
class ResetAction extends TaggedTraderAction {
    final AccountSelectionDialog owner;
    
    ResetAction(AccountSelectionDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent evt) {
        AccountSelectionDialog.cancelFromAction(owner);
    }
}
