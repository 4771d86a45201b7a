/*
 * Tagged action that closes a PasswordNoticeFrame, running the frame's callback helper first.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

class CloseDialogAction extends TaggedTraderAction {
    final PasswordNoticeFrame owner;
    
    CloseDialogAction(PasswordNoticeFrame owner, Tag actionTag) {
        super (actionTag);
        this.owner = owner;
    }
    
    @Override
    public void handleAction(ActionEvent actionevent) {
        // The callback helper runs before dispose, so it is reached while the frame is still open;
        // swapping the two lines would change that order.
        PasswordNoticeFrame.invokeCallback(this.owner);
        owner.dispose();
    }
}
