package obtator.jtscomponents;

import java.util.HashSet;
import java.util.Set;

/**
 * Mnemonic keys taken within one menu level; letters match regardless of case.
 */
class MnemonicRegistry {
    private final Set<Character> keys = new HashSet<>();

    void add(Character c) {
        keys.add(Character.toUpperCase(c));
    }

    boolean contains(Character c) {
        return keys.contains(Character.toUpperCase(c));
    }
}
