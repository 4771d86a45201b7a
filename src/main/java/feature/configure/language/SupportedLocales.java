package feature.configure.language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The locales read from locales.xml, in document order.
 */
public class SupportedLocales implements Iterable<SupportedLocale> {
    private final List<SupportedLocale> locales = new ArrayList<>();

    public void add(SupportedLocale locale) {
        locales.add(locale);
    }

    @Override
    public Iterator<SupportedLocale> iterator() {
        return locales.iterator();
    }
}
