package obtator.jconnection;

import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginModes;
import obtator.trader.common.tag.TagKeys;

/**
 * The application session a log-in hands off to, in its plainest form: it has no window and runs
 * over the authenticated connection to the login server until that connection closes, because the
 * server closed it (the user is asked to log in again) or by design (the user ended it). Either way
 * the login window then comes back for the next log-in.
 */
public class ApplicationSession implements Connection2 {

    private static final Logger logger = LogManager.getLogger(ApplicationSession.class);

    private final Connection connection;

    private final BaseConnectionControl control;

    private final boolean paperTrading = LoginModes.isPaper();

    private final CountDownLatch init = new CountDownLatch(1);

    private volatile boolean active = true;

    ApplicationSession(Connection connection, BaseConnectionControl control) {
        this.connection = connection;
        this.control = control;
    }

    /** The hand-off is done: the session runs. */
    void initialized() {
        this.init.countDown();
        logger.info("Session of {} started on {}", this.connection.getUserName(), this.connection.getServerInfo().getName());
    }

    @Override
    public boolean isPaperTrading() {
        return this.paperTrading;
    }

    @Override
    public boolean isStandard() {
        return true;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public Window getWindow() {
        return null;
    }

    @Override
    public void activate(boolean force) {
        // No window to bring forward.
    }

    @Override
    public boolean waitForInit(long millis) {
        try {
            return this.init.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The connection has closed: the session is over. Closed by design, the controller has already
     * brought the login window back; lost, the user is told and then the window comes back.
     */
    @Override
    public void handleDisconnect(DisconnectEvent event) {
        this.active = false;
        ConnectionRegistry.setConnection(null);
        logger.info("Session of {} ended: {}", this.connection.getUserName(), event);
        if (event.getReason() != DisconnectReason.DISCONNECT_BY_DESIGN) {
            String relogin = TagKeys.RELOGIN.getTranslated();
            JOptionPane.showOptionDialog(this.control.getLoginParentWindow(), TagKeys.CONNECTION_LOST_CONFIRM_RELOGIN_MSG.getTranslated(),
                    relogin, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] {relogin}, relogin);
            this.control.onFinalDisconnect(false);
        }
    }

    /** Ends the session by design; the plain session has nothing to report either way. */
    @Override
    public void disconnect(boolean reporting) {
        this.connection.disconnect("session ended by the user", DisconnectReason.DISCONNECT_BY_DESIGN);
    }
}
