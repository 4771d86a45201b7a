/*
 * Writes the connection's peer as host:port to Communication/Peer in the ini file at
 * getIniFilePath, logs the value with the caller's context label, and saves. The peer comes from
 * ConnectionHelper.getPeer, not from the connection directly.
 */
package obtator.jsetting;

import obtator.jconnection.ConnectionHelper;
import obtator.jconnection.ConnectionInfo;
import obtator.jutils.StringUtils;

final class PeerSaver implements Runnable {
    
    final ConnectionInfo connection;
    final String context;
    
    PeerSaver(ConnectionInfo connection, String context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * Saves the peer host and port to the ini file.
     */
    @Override
    public void run() {
        String sectionName = "Communication";
        String filePath = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        // A failed loadForUpdate stops run before anything is written or logged.
        if (!ini.loadForUpdate(filePath)) return;
        boolean disableSave = IniFile.isSaveDisabled();
        IniValue peerValue = new IniValue(ini, sectionName, "Peer", null);
        
        ConnectionInfo peer = ConnectionHelper.getPeer(connection);
        // For example, a peer host "gw" on port 4001 is stored as "gw:4001".
        String value = peer.getHost() + ":" + peer.getPort(); 
        peerValue.write(value);
        IniFile.getLogger().info("Saving peer in jts.ini [hostPort={},context={}]...", value, context);
        IniFile.saveIni(ini, filePath);
        if (disableSave) {
            StringUtils.reset(new int[2]);
        }
    }

}
