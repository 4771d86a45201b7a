package obtator.jutils.inputmethod;

/**
 * Selects the package constructors meant for this package's own use.
 */
final class InputMethodAccess {
}
