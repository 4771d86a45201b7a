/*
 * Tagged action that calls submitCode on its owning SmsCodeDialog when fired, without reading the
 * event.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

class ShowNextAction extends TaggedTraderAction {
    final SmsCodeDialog owner;
    
    ShowNextAction(SmsCodeDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent event) {
        owner.submitCode();
    }
}
