package obtator.jconnection.ssl;

/**
 * Looks up a value by key; null when there is none.
 */
public interface ValueLookup<K, V> {

    V get(Object key);
}
