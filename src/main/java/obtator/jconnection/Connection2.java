package obtator.jconnection;

import java.awt.Window;

/**
 * The application session a successful log-in hands off to.
 */
public interface Connection2 {

    boolean isPaperTrading();

    boolean isStandard();

    boolean isShowing();

    /** Whether the session is still running (not yet ended). */
    boolean isActive();

    Window getWindow();

    void activate(boolean force);

    boolean waitForInit(long millis);

    void handleDisconnect(DisconnectEvent event);

    void disconnect(boolean reporting);
}
