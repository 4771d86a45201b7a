package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

/**
 * Shows a supported locale by its name in its own language.
 */
public class SupportedLocaleFormatter {

    private SupportedLocaleFormatter() {
    }

    public static String toString(SupportedLocale locale) {
        return LocalizedStrings.getLocaleName(locale);
    }
}
