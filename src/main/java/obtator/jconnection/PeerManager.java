package obtator.jconnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The hot-backup peers of a server: resolves their host names off the caller's thread and keeps
 * those that resolved (or the backups when none did).
 */
public class PeerManager {

    private static final Logger logger = LogManager.getLogger(PeerManager.class);

    private final ConnectionInfo settings;

    private List<ConnectionInfo> peers = new ArrayList<>();

    private PeerResolveThread resolver;

    public PeerManager(ConnectionInfo settings) {
        this.settings = settings;
    }

    /** The server the peers back up. */
    ConnectionInfo getSettings() {
        return this.settings;
    }

    /** Starts resolving the peers; a resolve still running is dropped. */
    public synchronized void resolve(List<ConnectionInfo> candidates, List<ConnectionInfo> backupPeers) {
        if (this.resolver != null) {
            this.resolver.interrupt();
        }
        this.resolver = new PeerResolveThread(this, "PeerResolve-" + this.settings.getEndpoint(),
                new ArrayList<>(candidates), backupPeers);
        this.resolver.start();
    }

    public synchronized List<ConnectionInfo> getPeers() {
        return new ArrayList<>(this.peers);
    }

    static Logger getLogger() {
        return logger;
    }

    @SuppressWarnings("unchecked")
    static void onPeersResolved(PeerManager owner, List peers, PeerResolveThread thread) {
        synchronized (owner) {
            if (owner.resolver == thread) {
                owner.peers = new ArrayList<>(peers);
                owner.resolver = null;
            }
        }
    }
}
