package obtator.jtscomponents;

/**
 * Marks a component whose font the global font changes leave alone.
 */
public interface ProtectedComponent {
}
