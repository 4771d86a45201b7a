package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * Cancel: clears the selection, so showDialog returns null, and closes the dialog.
 */
class CancelAction extends TaggedTraderAction {
    final LanguageConfigDialog owner;

    CancelAction(LanguageConfigDialog owner, Tag tag) {
        super(tag);
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionEvent event) {
        LanguageConfigDialog.setSelectedLocale(owner, null);
        owner.dispose();
    }
}
