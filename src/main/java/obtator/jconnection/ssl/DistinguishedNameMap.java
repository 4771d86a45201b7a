package obtator.jconnection.ssl;

import java.util.Map;

/**
 * The attributes of an X.500 distinguished name (CN, O, OU, ...) by type.
 */
class DistinguishedNameMap implements ValueLookup<String, String> {

    private final Map<String, String> pairs;

    DistinguishedNameMap(Map<String, String> pairs) {
        this.pairs = pairs;
    }

    @Override
    public String get(Object key) {
        return this.pairs.get(key);
    }
}
