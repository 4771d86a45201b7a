/*
 * Holds the per-language resource bundles that LocaleLoader fills and looks up strings in them,
 * keyed by Locales.languageKey. A lookup falls back to the default locale's bundle and then to a
 * supplied default value.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import obtator.ji18n.Locales;

public class LocalizedStrings {
	private static Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();
	
	static void putBundle(Locale locale, ResourceBundle localeTranslations) {
		bundles.put(Locales.languageKey(locale), localeTranslations);
	}

	public static String getLocalizedString(Locale locale, String key) {
		return lookupString(locale, key, key);
	}
	
	public static String getString(String key) {
		return getStringOrDefault(key, key);
	}
	
	public static String getStringOrDefault(String key, String defaultValue) {
		Locale l = Locales.getCurrentLocale();
		return lookupString(l, key, defaultValue);
	}
	
	/**
	 * The default-locale bundle is used only when the locale has no bundle at all. A key missing
	 * from an existing bundle returns defaultValue directly, with no second lookup.
	 */
	public static String lookupString(Locale locale, String key, String defaultValue) {
		try {
			ResourceBundle b = bundles.get(Locales.languageKey(locale));
			if (b == null) {
				b = bundles.get(Locales.languageKey(Locales.DEFAULT_LOCALE));
			}
			return b == null ? defaultValue : b.getString(key);
		} catch (MissingResourceException mex) {
			return defaultValue;
		}
	}
	
	/**
	 * getString returns the key itself when no translation exists, so equality signals a miss;
	 * e.g. an untranslated "pt_BR" falls back to looking up "pt", which may in turn return "pt".
	 */
	public static String resolveLocaleKey(Locale locale) {
		String localeKey = locale.getLanguage() + "_" + locale.getCountry();
		// fall back to the language alone when language_country has no translation
		if (localeKey.equals(getString(localeKey))) {
			return getString(locale.getLanguage());
		}
		return getString(localeKey);
	}
	
	public static String getLocaleName(SupportedLocale locale) {
		String localeName = locale.getName();
		return getLocalizedString(Locales.localeFor(localeName), localeName);
	}
}
