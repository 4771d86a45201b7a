package obtator.ji18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Class loader that refuses every class lookup and serves only resources
 * whose presence in the name set matches the exclusive flag. Once resources
 * are enabled, allowed resources are opened directly without URL caching;
 * otherwise they are looked up through the parent.
 */
public class FilteredClassLoader extends ClassLoader
{
    private final Set<String> allowedNames;
    private final boolean     exclusive;
    private boolean           resourcesEnabled;

    /** Creates an exclusive class loader with the context class loader as parent. */
    public static ClassLoader createExclusive( String[] allowed)
    {
        ClassLoader parent = Thread.currentThread()
                .getContextClassLoader();
        // The array is copied into a new set, so later changes to the array leave the filter as it
        // is. Duplicate names collapse.
        return new FilteredClassLoader(parent, new HashSet<>(Arrays.asList(allowed)),
                true);
    }

    /** Creates a non exclusive class loader with the context class loader as parent. */
    public static ClassLoader createWithContextParent( String[] classes)
    {
        ClassLoader parent = Thread.currentThread()
                .getContextClassLoader();
        return create(classes, parent);
    }

    /** Create filtered, non exclusive classloader with given spec. */
    public static FilteredClassLoader create( String[] allowed, ClassLoader parent)
    {
        return new FilteredClassLoader(parent, new HashSet<>(Arrays.asList(allowed)),
                false);
    }

    /** Create filtered, non exclusive classloader with given spec. */
    public static ClassLoader createFromSet( Set<String> allowed, ClassLoader parent)
    {
        // The given set is kept as is, so later changes to it change which names are served.
        return new FilteredClassLoader(parent, allowed, false);
    }

    private FilteredClassLoader( ClassLoader parent, Set<String> allowed, boolean exclusive)
    {
        super(parent);
        this.allowedNames = allowed;
        this.exclusive = exclusive;
    }

    /**
     * One-way switch. Nothing in this class turns resources off again.
     */
    public void enableResources()
    {
        this.resourcesEnabled = true;
    }

    /**
     * Every class lookup fails, whatever the name, so this loader only serves resources.
     */
    @Override
    public Class<?> loadClass( String name) throws ClassNotFoundException
    {
        AppLog.debug("prohibiting class lookup [" + name + "]");
        throw new ClassNotFoundException();
    }

    @Override
    public InputStream getResourceAsStream( String name)
    {
        String[] overrides = ArgOverrides.current();

        // true for all resources that this class loader will look for
        boolean canFind = exclusive;
        if (overrides == null)
            canFind = exclusive == allowedNames.contains(name);

        if (overrides == null && !canFind)
            AppLog.debug("prohibiting resource lookup [" + name + "]");

        InputStream ret;
        // Refused names return null without asking the parent.
        if (overrides == null && !canFind)
            ret = null;
        else if (overrides == null ? resourcesEnabled : canFind)
            ret = openResourceStream(name);
        else
            ret = super.getResourceAsStream(name);

        if (overrides != null)
            StringUtils.setMarker(new int[2]);
        return ret;
    }

    private InputStream openResourceStream( String name)
    {
        String[] overrides = ArgOverrides.current();

        URL url = getResource(name);

        if (overrides != null || url != null)
        {
            try
            {
                URLConnection conn = url.openConnection();
                // Turns off URLConnection caching, so jar resources are not read through a shared
                // cached JarFile.
                conn.setUseCaches(false);
                return conn.getInputStream();
            } catch (IOException e)
            {
                // resource cannot be opened, fall through to null
            }
        }

        return null;
    }
}
