package obtator.trader.common.traverse;

/**
 * Marker: the component and its subtree are skipped by traversals.
 */
public interface NonTraversable {
}
