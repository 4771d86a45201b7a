package obtator.jtscomponents;

/**
 * A component that asks to be left out of its column's width while the answer is true.
 */
public interface PreferWidth {
    boolean isIndicatorVisible();
}
