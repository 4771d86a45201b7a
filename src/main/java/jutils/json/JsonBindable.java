package jutils.json;

/**
 * Marks a class JsonReader may bind JSON text to (it needs a no-arg constructor).
 */
public interface JsonBindable {
}
