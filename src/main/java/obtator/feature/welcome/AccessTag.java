package obtator.feature.welcome;

/**
 * Selects the package constructors meant for this package's own use.
 */
final class AccessTag {
}
