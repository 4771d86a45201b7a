package obtator.jclient.login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.IniFile;

/**
 * How a login runs: whether the window shows the demo caption fields (with the "Try Demo" box),
 * and what happens when the session ends for good.
 */
public class LoginMode {

    private static final Logger logger = LogManager.getLogger(LoginMode.class);

    /** What happens once a session has ended for good. */
    public interface DisconnectListener {
        void onFinalDisconnect();
    }

    /** The login servers: the peer in the ini file (Communication/Peer, "host:port"). */
    public static final List<LoginServer> SERVERS;

    static {
        List<LoginServer> servers = new ArrayList<>();
        LoginServer peer = LoginServer.parse(IniFile.getPeer());
        if (peer != null) {
            servers.add(peer);
        }
        SERVERS = Collections.unmodifiableList(servers);
    }

    /** The demo is offered (demo types configured) unless the hideTryDemo property hides it. */
    public static final LoginMode STANDARD = new LoginMode(obtator.trader.common.url.LinkTarget.isEnabled() && !jclient.LauncherConfig.isHideTryDemo());

    private final boolean demoCaptionFields;

    private final DisconnectListener disconnectListener = () -> logger.info("Session ended");

    private LoginMode(boolean demoCaptionFields) {
        this.demoCaptionFields = demoCaptionFields;
    }

    public boolean addDemoCaptionFields() {
        return demoCaptionFields;
    }

    public DisconnectListener getDisconnectListener() {
        return disconnectListener;
    }
}
