package obtator.trader.common;

/**
 * Something that holds resources until it is destroyed.
 */
public interface Destroyable {

    void destroy();
}
