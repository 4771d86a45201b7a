package obtator.jclient;

/**
 * Selects the package constructors meant for this package's own use.
 */
final class AccessTag {
}
