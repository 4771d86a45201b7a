package obtator.feature.configure.language;

import java.awt.event.ActionEvent;
import java.util.Locale;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * Apply: takes the selected locale, saves it to the ini and closes the dialog.
 */
class ConfirmAction extends TaggedTraderAction {
    final LanguageConfigDialog owner;

    ConfirmAction(LanguageConfigDialog owner, Tag tag) {
        super(tag);
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionEvent event) {
        final Locale locale = LanguageConfigDialog.setSelectedLocale(owner, LanguageConfigDialog.getSelectedLocale(owner));
        if (locale != null) {
            LocaleLoader.saveLocale(locale);
        }
        owner.dispose();
    }
}
