package obtator.ibgconnect;

/**
 * A gateway the login runs with.
 */
public interface GatewayBridge {

    BaseGatewayBridge.GatewayMode getMode();

    void shutdown();
}
