/*
 * Tagged action that, when fired, hands its owning AccountSelectionDialog to the static
 * confirmFromAction helper; the event itself is never read.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

class ApplyAction extends TaggedTraderAction {
    final AccountSelectionDialog owner;
    
    ApplyAction(AccountSelectionDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent evt) {
        AccountSelectionDialog.confirmFromAction(owner);
    }
}
