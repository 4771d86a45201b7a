/*
 * Reacts to a language choice in the form's locale combo by writing text for the chosen locale to
 * the status text sink of the form's locale holder.
 */
package obtator.jclient;

import feature.configure.language.SupportedLocale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.ji18n.Locales;

/**
 * Manages change of language.
 */
class LocaleSelectionListener implements ActionListener {

    /** The owning form. */
    final DemoLoginForm form;

    LocaleSelectionListener(DemoLoginForm ctx) {
        form = ctx;
    }

    /**
     * Processes selection from combo box.
     *
     * @param actionEvent Selection event.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String callback = ApplicationContext.getCallback();
        if (callback != null) {
            // With a callback, each early return leaves the status text unchanged: a selection
            // that is not a SupportedLocale, a missing locale holder, or a missing sink.
            if (!(ApplicationContext.getLocaleCombo(form).getSelectedItem() instanceof SupportedLocale)) {
                return;
            }
        }
        Object obj = ApplicationContext.getLocaleHolder(form);
        if (callback != null) {
            if (obj == null) {
                return;
            }
            // The locale used is the combo's selected item; the holder only gates the call here.
            obj = ApplicationContext.getLocaleCombo(form).getSelectedItem();
        }
        SupportedLocale itemVal = (SupportedLocale) obj;
        StatusTextSink sink = ApplicationContext.getLocaleHolder(form).getStatusModel().getTextSink();
        if (callback != null) {
            if (sink == null) {
                return;
            }
        }
        // The chosen locale's name goes through Locales.localeFor before it is shown.
        sink.setStatusText(Locales.localeFor(itemVal.getName()));
    }
}
