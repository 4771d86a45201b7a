package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * OK on a password notice closes it; closing runs the notice's callback.
 */
class NoticeOkAction extends TaggedTraderAction {

    final PasswordNoticeFrame frame;

    NoticeOkAction(PasswordNoticeFrame frame, Tag tag) {
        super(tag);
        this.frame = frame;
    }

    @Override
    public void handleAction(ActionEvent event) {
        frame.dispose();
    }
}
