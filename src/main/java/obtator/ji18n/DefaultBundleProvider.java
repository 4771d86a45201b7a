package obtator.ji18n;

import java.util.ResourceBundle;

/**
 * Bundle cache over this program's class loader, reading the properties bundles with no fallback
 * to the JVM default locale.
 */
public class DefaultBundleProvider extends BundleCache
{
    public DefaultBundleProvider()
    {
        super(DefaultBundleProvider.class.getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }
}
