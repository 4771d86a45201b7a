package obtator.jauthentication;

/**
 * What a messenger connects to.
 */
public enum ConnectionType {
    DEFAULT
}
