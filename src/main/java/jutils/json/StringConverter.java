package jutils.json;

/**
 * Converts a JSON scalar, kept as its text, to a field's type.
 */
@FunctionalInterface
public interface StringConverter {

    Object apply(String value);
}
