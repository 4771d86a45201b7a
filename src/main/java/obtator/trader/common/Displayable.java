package obtator.trader.common;

/**
 * A component that holds listeners outside itself; destroy() releases them.
 */
public interface Displayable {
    void destroy();
}
