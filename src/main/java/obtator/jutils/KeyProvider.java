package obtator.jutils;

/**
 * A component that carries the key (untranslated text) it was built from.
 */
public interface KeyProvider {
    String getKey();
}
