package obtator.jutils;

/**
 * Something with a version number and a size.
 */
public interface Versioned {

    long getVersion();

    long getSize();
}
