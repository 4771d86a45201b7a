package obtator.jclient.readonly;

/**
 * The login connection the read-only launch reports to (the controller of the login window).
 */
public interface ReadOnlyState {
}
