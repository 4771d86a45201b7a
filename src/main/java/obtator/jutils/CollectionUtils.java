package obtator.jutils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static <T> boolean contains(T[] array, T element) {
        if (array != null) {
            for (T t : array) {
                if (t == null ? element == null : t.equals(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Trims the entries in place and drops the empty ones. */
    public static void normalize(List<String> list) {
        list.replaceAll(s -> s == null ? "" : s.trim());
        list.removeIf(String::isEmpty);
    }
}
