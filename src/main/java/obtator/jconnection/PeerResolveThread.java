/*
 * Resolves peer endpoints on a background thread: each peer's host name is derived with the
 * owner's settings key and looked up by DNS, unresolvable peers are removed from the passed-in
 * list, and the surviving list, or the backup peers if none survived, is handed to the
 * PeerManager. Interruption is checked before, inside and after the loop, and an interrupted run
 * returns without reporting anything.
 */
package obtator.jconnection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

class PeerResolveThread
		extends obtator.jutils.NamedThread {
	final List peers;

	final List backupPeers;

	final PeerManager owner;

	PeerResolveThread(
			PeerManager owner,
			String name,
			List peers,
			List backupPeers) {
		super(name);
		this.owner = owner;
		this.peers = peers;
		this.backupPeers = backupPeers;
	}

	@Override
	public void run() {
		if (isInterrupted()) {
			ConnectionHelper.log("Omitting DNS resolve result due to interruption.");
			return;
		}
		ConnectionHelper.log("Starting PGL list resolution:" + ConnectionHelper.describe(this.peers));
		InetAddress localAddress = ConnectionHelper.getLocalAddress();
		for (int i = 0; i < this.peers.size(); i++) {
			if (isInterrupted()) {
				ConnectionHelper.log("Omitting DNS resolve result due to interruption.");
				return;
			}
			try {
				ConnectionInfo peer = (ConnectionInfo) this.peers.get(i);
				String host = peer.resolveHostName(this.owner.getSettings().getKey());
				InetAddress address = InetAddress.getByName(host);
				if (isInterrupted())
				{
					ConnectionHelper.log("Omitting DNS resolve result due to interruption.");
					return;
				}
				if (obtator.jutils.StringUtils.matches(host, peer.getHostName()))
					ConnectionHelper.registerPeer(address, localAddress);
			}
			catch (UnknownHostException ignored) {
				ConnectionHelper.log("Hot Backup peer resolution failed:" + this.peers.get(i));
				this.peers.remove(i);
				// Steps back so the element shifted into slot i by the removal is not skipped.
				i--;
			}
		}
		if (this.peers.size() == 0) {
			PeerManager.getLogger().warn("None of end-points resolved!");
			this.peers.addAll(this.backupPeers);
		}
		if (isInterrupted()) {
			ConnectionHelper.log("Omitting DNS resolve result due to interruption.");
			return;
		}
		PeerManager.onPeersResolved(this.owner, this.peers, this);
	}
}
