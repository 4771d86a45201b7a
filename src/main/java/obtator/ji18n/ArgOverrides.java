package obtator.ji18n;

/**
 * Holder of the override arguments checked by the i18n classes; null on the normal path.
 */
final class ArgOverrides
{
    private static String[] current;

    static String[] current()
    {
        return current;
    }

    static void setCurrent(String[] overrides)
    {
        current = overrides;
    }

    private ArgOverrides()
    {
    }
}
