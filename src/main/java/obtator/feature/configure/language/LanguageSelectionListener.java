package obtator.feature.configure.language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A language radio button was chosen: the dialog takes that locale and relabels itself in it.
 */
class LanguageSelectionListener implements ActionListener {
    final LanguageConfigDialog owner;

    LanguageSelectionListener(LanguageConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        LanguageConfigDialog.applySelectedLocale(owner);
        LanguageConfigDialog.refreshTextsOf(owner);
    }
}
