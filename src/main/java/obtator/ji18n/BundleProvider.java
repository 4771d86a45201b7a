package obtator.ji18n;

import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Source of the language bundles, one per locale.
 */
public interface BundleProvider
{
    ResourceBundle getBundle(Locale locale);

    void putBundle(Locale language, ResourceBundle bundle);

    Collection<ResourceBundle> getAllBundles();
}
