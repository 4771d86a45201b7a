package obtator.ibgconnect;

/**
 * Base of the gateway bridges.
 */
public abstract class BaseGatewayBridge implements GatewayBridge {

    /** Where the gateway runs. */
    public enum GatewayMode {
        INPROCESS, STANDALONE
    }
}
