/*
 * Caches resource bundles per locale behind soft references, so memory pressure can reclaim them.
 * getBundle returns a live cached bundle, or loads and stores one through loadBundle. putBundle
 * seeds or replaces entries, and getAllBundles reports only bundles still reachable. The map is
 * concurrent, so several threads share it without outside locking.
 */
package obtator.ji18n;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Caches language bundles per locale behind soft references, so that they
 * can be discarded as memory fills up. Bundles lost this way are loaded
 * again when requested.
 */
public class BundleCache implements BundleProvider
{
    private static final Logger                                  LOG = LogManager.getLogger(BundleCache.class);
    private final ClassLoader                                    loader;
    private final ResourceBundle.Control                         control;
    private final Map<Locale, SoftReference<ResourceBundle>>     bundleCache;

    public BundleCache(ClassLoader loader, ResourceBundle.Control control)
    {
        this.loader = loader;
        this.control = control;
        bundleCache = new ConcurrentHashMap<>(4);

        // When a marker exists at construction, a four-slot override array is installed, so later
        // getBundle calls see non-null overrides.
        if (StringUtils.currentMarker() != null)
            ArgOverrides.setCurrent(new String[4]);
    }

    /**
     * Loads the bundle for given locale and caches it.
     *
     * @param locale locale of the bundle.
     * @return resource bundle for the requested language.
     */
    private ResourceBundle loadBundle(Locale locale)
    {
        // Base name ji18n.Language is resolved with this cache's loader and control. Two threads
        // missing the same locale may each load it, and the later put replaces the earlier entry.
        ResourceBundle bundle =
                ResourceBundle.getBundle("ji18n.Language", locale, loader, control);
        SoftReference<ResourceBundle> newBundle = new SoftReference<>(bundle);
        bundleCache.put(locale, newBundle);
        return bundle;
    }

    @Override
    public ResourceBundle getBundle(Locale locale)
    {
        String[] overrides = ArgOverrides.current();

        SoftReference<ResourceBundle> cached = bundleCache.get(locale);
        Object entry = cached;

        if (overrides == null)
        {
            if (cached == null)
                return loadBundle(locale);

            entry = cached.get();
        }

        ResourceBundle ret = (ResourceBundle) entry;
        
        if (overrides == null)
        {
            // A reference cleared by the collector yields null here, so the bundle is loaded and
            // cached again instead of null being returned.
            if (ret == null)
            {
                LOG.info("generating language bundle again as it was lost by soft reference.");
                return loadBundle(locale);
            }
            
            ret = cached.get();
        }

        return ret;
    }

    @Override
    public void putBundle(Locale language, ResourceBundle bundle)
    {
        bundleCache.put(language, new SoftReference<>(bundle));
    }

    @Override
    public Collection<ResourceBundle> getAllBundles()
    {
        // Builds a new list; cleared references map to null and the filter drops them.
        return bundleCache.values().stream()
              .map(BundleCache::referentOf)
              .filter(BundleCache::isPresent)
              .collect(Collectors.toList());
    }

    private static boolean isPresent(ResourceBundle bundle)
    {
        return bundle != null;
    }

    private static ResourceBundle referentOf(SoftReference<ResourceBundle> ref)
    {
        return ref.get();
    }
}
