package obtator.jclient;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * Closes a message dialog.
 */
class DismissAction extends TaggedTraderAction {

    final MessageDialog dialog;

    DismissAction(MessageDialog dialog, Tag tag) {
        super(tag);
        this.dialog = dialog;
    }

    @Override
    public void handleAction(ActionEvent event) {
        MessageDialog.dismissDialog(dialog);
    }
}
