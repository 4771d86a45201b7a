package obtator.ji18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Locale registry.
 *
 */
public class Locales
{
    public static final String                  LANG_JAPANESE            = "ja";
    public static final String                  LANG_JP                  = "jp";
    protected static final String               LANG_CHINESE             = "zh";
    public static final Locale                  DEFAULT_LOCALE           = Locale.US;
    /**
     * "iw" is the legacy code Java uses for Hebrew.
     */
    public static final Locale                  ARABIC_LOCALE            = Locale.forLanguageTag("ar");
    public static final Locale                  HEBREW_LOCALE            = Locale.forLanguageTag("iw");
    public static final String                  LOCALE_PROPERTY          = "locale_to_use";
    public static final String                  LOG_PREFIX               = "LOCALE: ";
    /**
     * Keys are lowercased both on registration and on lookup, so names match regardless of case.
     * For example, "ZH_cn" finds simplified Chinese.
     */
    public static final Map<String, Locale>     LOCALES_BY_NAME          = new HashMap<>();
    private static String                       lastLocaleProperty;

    static
    {
        registerLocales();
        // Starts null, so the first resolveCurrentLocale call always records the property.
        lastLocaleProperty = null;
    }

    public static boolean isUsLocale()
    {
        return getCurrentLocale().equals(DEFAULT_LOCALE);
    }

    public static boolean isCurrentCjk()
    {
        return isCjkLocale(getCurrentLocale());
    }

    public static boolean isArabicOrHebrew(Locale locale)
    {
        String[] overrides = ArgOverrides.current();

        boolean isA = ARABIC_LOCALE.equals(locale);

        if (overrides == null && !isA)
            isA = HEBREW_LOCALE.equals(locale);
        return isA;
    }

    public static String fontFamilyFor(Locale locale)
    {
        // CJK locales use the logical "Dialog" font, which Java maps to system fonts. Other
        // locales get Verdana.
        return isCjkLocale(locale) ? "Dialog" : "Verdana";
    }

    /**
     * <p>
     * Tests whether locale language corresponds to a CJK language (Chinese,
     * Japanese).
     *
     * @param locale to test.
     * @return true if cjk locale.
     */
    public static boolean isCjkLocale(Locale locale)
    {
        String[] overrides = ArgOverrides.current();

        if (locale != null)
        {
            // Chinese is tested first. Japanese ("ja", the language of Locale.JAPAN) is tested
            // only when no overrides are active.
            boolean isCjk = StringUtils.isEqual(LANG_CHINESE, locale.getLanguage());
            if (overrides != null || isCjk)
                return isCjk;

            if (StringUtils.isEqual(LANG_JAPANESE, locale.getLanguage()))
                return true;
        }
        return false;
    }

    public static boolean isUsLocaleName(String localeName)
    {
        // Unknown or null names count as US because findLocale falls back to the default. For
        // example, "xx" returns true.
        return DEFAULT_LOCALE.equals(findLocale(localeName, DEFAULT_LOCALE));
    }

    /**
     * <p>
     * Get Locale from Local System Property. If not set return Default. Uses
     * System property locale_to_use or default to english
     *
     * @return Locale object to use for JTS.
     */
    public static Locale getCurrentLocale()
    {
        return resolveCurrentLocale(true);
    }

    /**
     * <p>
     * Get current locale optionally logging it.
     *
     * @param log true to log the resolved locale when the property changed,
     *            false to just return.
     * @return the current locale.
     */
    public static Locale resolveCurrentLocale(boolean log)
    {
        String localeStr = System.getProperty(LOCALE_PROPERTY);
        // A missing or unregistered property resolves to the US locale.
        Locale localeForInput = findLocale(localeStr, DEFAULT_LOCALE);

        // Logs only when the property value changes, so "de" read twice logs once. A null property
        // leaves lastLocaleProperty null, so it is treated as changed on every call.
        if (lastLocaleProperty == null
                || !lastLocaleProperty.equals(localeStr))
        {
            lastLocaleProperty = localeStr;

            if (log)
            {
                AppLog.debug(LOG_PREFIX + "Property locale_to_use=" + localeStr);
                AppLog.debug(LOG_PREFIX + "JTS Locale=" + localeForInput.toString() + "  country="
                        + localeForInput.getDisplayCountry() + "  variant=" + localeForInput.getVariant());
            }
        }
        return localeForInput;
    }

    /**
     * <p>
     * Get Locale for language and variant. Creates one without the country if
     * necessary
     *
     * @param langAndVariant locale name, e.g. nl
     * @return the registered locale, or a new locale for that language.
     */
    public static Locale localeFor(String langAndVariant)
    {
        String[] overrides = ArgOverrides.current();

        Locale rv = findLocale(langAndVariant, null);

        if (overrides == null)
        {
            // An unregistered name becomes a locale with that name as its language. For example,
            // "sv" gives new Locale("sv") with no country.
            if (rv == null)
                rv = new Locale(langAndVariant);
        }

        return rv;
    }

    /**
     * <p>
     * Finds a registered locale by name, or a default locale if none matches.
     *
     * @param localeName to search for
     * @param def locale to use if none is found
     * @return a locale for given input or default locale.
     */
    public static Locale findLocale(String localeName, Locale def)
    {
        Locale locale = null;

        if (localeName != null)
            locale = LOCALES_BY_NAME.get(localeName.toLowerCase());

        if (locale == null)
            locale = def;

        return locale;
    }

    /**
     * <p>
     * Registered locales plus the default locale of the JVM.
     *
     * @return array of available locales.
     */
    public static Locale[] getAvailableLocales()
    {
        Set<Locale> locales = new HashSet<>(LOCALES_BY_NAME.values());
        // Adds the JVM default so it is always offered. The set keeps one entry for locales
        // registered under several names, such as "Germany" and "de".
        locales.add(Locale.getDefault());
        return locales.toArray(new Locale[0]);
    }

    /**
     * <p>
     * Get language key for properties file lookup. Chinese gets
     * <language>_<country> to tell simplified and traditional apart; other
     * languages use the language only.
     *
     * @param loc locale.
     * @return the language key from a locale.
     */
    public static String languageKey(Locale loc)
    {
        String[] overrides = ArgOverrides.current();

        if (overrides == null && loc == null)
            return null;

        String lang = loc.getLanguage();

        // Chinese keys keep the country to tell the scripts apart. SIMPLIFIED_CHINESE gives
        // "zh_CN" and TRADITIONAL_CHINESE gives "zh_TW", while French gives just "fr".
        if (overrides == null && lang.equals(LANG_CHINESE))
            return loc.getLanguage() + "_" + loc.getCountry();

        return lang;
    }

    private static void registerLocales()
    {
        registerLocale("Germany", Locale.GERMANY);
        // Several names map to one locale ("Germany" and "de", "jp" and "ja"). A later
        // registration under the same lowercased name replaces the earlier one.
        registerLocale("de", Locale.GERMANY);
        registerLocale("zh_CN", Locale.SIMPLIFIED_CHINESE);
        registerLocale("zh_TW", Locale.TRADITIONAL_CHINESE);
        registerLocale("et", new Locale("et", "EE"));
        registerLocale("lt", new Locale("lt", "LT"));
        registerLocale("fr", Locale.FRENCH);
        registerLocale("pl", new Locale("pl", "PL"));
        registerLocale("ru", new Locale("ru", "RU"));
        registerLocale("hu", new Locale("hu", "HU"));
        registerLocale("es", new Locale("es", "ES"));
        registerLocale("jp", Locale.JAPAN);
        registerLocale("ja", Locale.JAPAN);
        registerLocale("it", Locale.ITALY);
        registerLocale("sl", new Locale("sl", "SI"));
        registerLocale("nl", new Locale("nl", "NL"));
        registerLocale("cs", new Locale("cs", "CZ"));
        registerLocale("pt", new Locale("pt", "PT"));
        registerLocale("pt_BR", new Locale("pt", "BR"));
    }

    private static void registerLocale(String name, Locale locale)
    {
        LOCALES_BY_NAME.put(name.toLowerCase(), locale);
    }
}
