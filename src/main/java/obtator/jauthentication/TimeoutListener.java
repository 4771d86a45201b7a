package obtator.jauthentication;

/**
 * Told when an authentication waited too long.
 */
public interface TimeoutListener {

    void onTimeout();
}
