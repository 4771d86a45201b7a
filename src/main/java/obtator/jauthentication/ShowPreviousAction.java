package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

/**
 * Each action calls closeWithoutCancel on the owning SmsCodeDialog; the event is unused.
 */
class ShowPreviousAction extends TaggedTraderAction {
    final SmsCodeDialog owner;
    
    ShowPreviousAction(SmsCodeDialog owner, final String tag) {
        super (tag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent event) {
        owner.closeWithoutCancel();
    }
}
