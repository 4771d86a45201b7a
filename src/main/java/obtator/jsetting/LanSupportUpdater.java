/*
 * Maintains Communication/lan, a ";"-separated list of per-host records of the form host,peer
 * address,date followed by an empty last field. run records that this connection's host supports
 * LAN with the given loopback address. Other hosts' records are copied unchanged, and this host's
 * record is rebuilt with today's date and the address, or appended if the host had none. No save
 * happens when the host's record is malformed or already holds today's date and the same address.
 */
package obtator.jsetting;

import java.util.List;

import obtator.jconnection.ConnectionInfo;
import obtator.jutils.AppInfo;
import obtator.jutils.StringUtils;

final class LanSupportUpdater implements Runnable {
    /**
     * Its host identifies this machine's record in the list.
     */
    final ConnectionInfo connection;
    /**
     * Written as the peer-address field and compared with the stored one to decide whether the
     * record needs rewriting.
     */
    final String loopBackAddress;

    /**
     * @param connection connection properties
     * @param loopBackAddress the peer address to store
     */
    LanSupportUpdater(ConnectionInfo connection, String loopBackAddress) {
        this.connection = connection;
        this.loopBackAddress = loopBackAddress;
    }

    /**
     * Remember that this server can support a LAN connection.
     */
    @Override
    public void run() {
        IniFile ini = new IniFile();
        
        String filePath = IniFile.getIniFilePath();
        // If loadForUpdate fails, run ends with nothing written.
        if (!ini.loadForUpdate(filePath)) return;
        boolean found = false;
        boolean saveEnabled = IniFile.isSaveEnabled();
        String key   = "lan";
        String section = "Communication";
        String entry = ini.getRawValue(section, key);
        
        // Rebuilt value: other hosts' records in their original order, with this host's record
        // replaced at its old position.
        StringBuilder res = new StringBuilder();

        boolean supportsLan = true;
        // Leaving this labeled block with supportsLan false skips both the append and the save
        // below.
        updateStrings: {
            // When the key is absent, found stays false, so only a new record for this host is
            // built below.
            if (saveEnabled && entry != null) {
                List<String> split = StringUtils.split(entry, ";");

                for (String subStr : split) {
                    // Only a record whose first field is exactly the host counts as this host's.
                    String host = connection.getHost();
                    if (subStr.equals(host) || subStr.startsWith(host + ",")) {
                        found = true;
                        List<String> subSplit = StringUtils.split(subStr, ",");
        
                        // The record must have a field at the LAST_SEEN index. A shorter one is
                        // logged, and the whole entry is left as it is.
                        if (subSplit.size() <= IniFile.SupportsLANToken.LAST_SEEN.getValue()) {
                            IniFile.getLogger().info("Wrong format of LAN support status: {}.", entry);
                            supportsLan = false;
                            break updateStrings;
                        }
                        
                        String lastCheckedDate = subSplit.get(IniFile.SupportsLANToken.LAST_SEEN.getValue());
                        // The peer field is optional; a record too short for the PEER_IPV4 index
                        // yields null for the comparison below.
                        String trustedIp = subSplit.size() <= IniFile.SupportsLANToken.PEER_IPV4.getValue() ? null : subSplit.get(IniFile.SupportsLANToken.PEER_IPV4.getValue());
                        // Matching both date and address means repeated runs on the same day leave
                        // the file untouched.
                        if (StringUtils.isEqual(AppInfo.getCurrentDate(), lastCheckedDate) && StringUtils.isEqual(trustedIp, loopBackAddress)) {
                            // Already up to date, nothing to save.
                            supportsLan = false;
                            break updateStrings;
                        }
                        // Replaces the old record at its position in the rebuilt list.
                        appendLanEntry(res, loopBackAddress);
                    }
                    else {
                        // The ";" goes only between records, so the result never starts with a
                        // separator.
                        if (res.length() > 0) {
                            res.append(";");
                        }
                        res.append(subStr);
                    }
                }
            }
        }

        // Also reached when saving is not enabled; appendLanEntry then adds nothing, and the save
        // below is skipped.
        if (supportsLan && !found) {
            appendLanEntry(res, loopBackAddress);
        }
        
        if (saveEnabled && supportsLan) {
            ini.setString(section, key, res.toString());
        
            IniFile.saveIni(ini, filePath);
        }
    }        
    
    /**
     * Appends host,addr,currentDate, and an empty last field, with ";" first when res already
     * holds a record. For example, an existing "x,a,d," plus host "h" gives
     * "x,a,d,;h,addr,today,". Appends nothing when saving is not enabled.
     */
    private void appendLanEntry(StringBuilder res, String addr) {
        if (IniFile.isSaveEnabled()) {
            if (res.length() > 0) {
                res.append(";");
            }
            res.append(connection.getHost());
            res.append(",");
            res.append(addr);
            res.append(",");
            res.append(AppInfo.getCurrentDate());
            res.append(",");
            res.append("");
        }
    }
}
