package obtator.trader.common.traverse;

/**
 * Identity token naming a kind of Traversal in TraverserFactory.
 */
public final class TraversalType {
  private final String name;

  TraversalType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return String.valueOf(name);
  }
}
