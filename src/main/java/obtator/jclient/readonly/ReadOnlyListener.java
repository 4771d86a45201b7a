package obtator.jclient.readonly;

/**
 * Told when the read-only mode of a login becomes effective or stops being so.
 */
public interface ReadOnlyListener {
    void readOnlyChanged(boolean readOnly);
}
