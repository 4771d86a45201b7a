package obtator.trader.common.traverse;

/**
 * A walk over a container tree: traverse reports every component to the visitor, detach reports
 * them as left and drops any listeners the walk installed.
 */
public interface Traversal {
  void traverse();

  void detach();
}
