package mivalia;

/**
 * Marks a class whose names must stay as written (looked up by name, e.g. a UI class).
 */
public interface DontObfuscate {
}
