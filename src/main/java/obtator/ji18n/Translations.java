package obtator.ji18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.StringUtils;

/**
 * Looks up the text of a key in the language bundle (ji18n/Language*.properties) of the current
 * locale. A key missing there falls back to the default locale's bundle, then to the key itself.
 */
public final class Translations
{
    private static final Logger   LOG = LogManager.getLogger(Translations.class);
    private static BundleProvider provider;
    private static ClassLoader    loader = Translations.class.getClassLoader();

    private static synchronized BundleProvider getProvider()
    {
        if (provider == null)
            provider = ServerBridgeLocator.getBridge().createBundleProvider(loader,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        return provider;
    }

    /** From now on the bundles are read through the given class loader (the locale pack's, see LocaleLoader). */
    public static synchronized void setClassLoader(ClassLoader classLoader)
    {
        loader = classLoader;
        provider = null;
    }

    public static String translate(String key)
    {
        return translate(key, Locales.getCurrentLocale());
    }

    public static String translate(String key, Locale locale)
    {
        if (locale == null)
            locale = Locales.getCurrentLocale();
        String text = lookup(key, locale);
        if (text == null && !Locales.DEFAULT_LOCALE.equals(locale))
            text = lookup(key, Locales.DEFAULT_LOCALE);
        if (text != null)
            return text;
        LOG.debug("no translation for [{}]", key);
        return key;
    }

    /** The translated text with {0}, {1}... replaced by the arguments (see StringUtils.format). */
    public static String format(String key, String... args)
    {
        return StringUtils.format(translate(key), args);
    }

    public static boolean hasKey(String key)
    {
        return lookup(key, Locales.getCurrentLocale()) != null;
    }

    private static String lookup(String key, Locale locale)
    {
        if (key == null)
            return null;
        try
        {
            ResourceBundle bundle = getProvider().getBundle(locale);
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e)
        {
            LOG.debug("no language bundle for {}", locale);
            return null;
        }
    }

    private Translations()
    {
    }
}
