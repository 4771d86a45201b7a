package obtator.jclient.readonly;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;

/**
 * The "enter read-only" button of the second-factor dialogs: runs the dialog's callback.
 */
class ReadOnlyAction extends TaggedTraderAction {
    final Runnable callback;

    ReadOnlyAction(String text, Runnable callback) {
        super(text);
        this.callback = callback;
    }

    @Override
    public void handleAction(ActionEvent event) {
        callback.run();
    }
}
