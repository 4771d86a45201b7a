package obtator.gstat;

/**
 * Makes the Java objects a status page's script may use.
 */
class BridgeFactory {
}
