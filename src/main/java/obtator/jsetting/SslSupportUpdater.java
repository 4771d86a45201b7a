/*
 * Maintains Logon/SupportsSSL, a ";"-separated list of per-server records
 * "serverId,true,date,lastUsed". run records that this connection's server supports SSL and
 * whether SSL was used. Other servers' records are kept, and this server's record is rebuilt with
 * today's date and the connection's SSL flag, or appended if none existed. Nothing is saved when
 * the record is malformed or already current.
 */
package obtator.jsetting;

import java.util.List;

import obtator.jconnection.ConnectionInfo;
import obtator.jutils.AppInfo;
import obtator.jutils.StringUtils;

final class SslSupportUpdater implements Runnable {
    
    /**
     * Supplies the server id that identifies the record, and the SSL flag stored as last used.
     */
    final ConnectionInfo connection;

    /**
     * @param connection connection properties
     */
    SslSupportUpdater(ConnectionInfo connection) {
        this.connection = connection;
    }
    
    /**
     * Remember that this server can support SSL.
     */
    @Override
    public void run() {
        boolean saveEnabled = IniFile.isSaveEnabled();
        IniFile ini = new IniFile();
        
        String filePath = IniFile.getIniFilePath();
        // If loadForUpdate fails, run returns before anything is read or written.
        if (!ini.loadForUpdate(filePath)) return;
        boolean found = false;
        String key   = "SupportsSSL";
        String section = "Logon";
        String entry = ini.getRawValue(section, key);
        
        // Rebuilt value: other servers' records in their original order, with this server's record
        // replaced at its old position.
        StringBuilder res = new StringBuilder();

        boolean supportsSsl = true;  
        // Leaving this labeled block with supportsSsl false skips both the append and the save
        // below.
        updateStrings: {
            if (saveEnabled && entry != null) {
                List<String> split = StringUtils.split(entry, ";");

                for (String subStr : split) {
                    // Only a record whose first field is the server id counts as this server's.
                    String serverId = connection.getServerId();
                    if (subStr.equals(serverId) || subStr.startsWith(serverId + ",")) {
                        found = true;
                        List<String> subSplit = StringUtils.split(subStr, ",");
        
                        // The record must have a field at the SSL_RECORD_LAST_CHECKED index. A
                        // shorter one is logged, and the whole entry is left unchanged.
                        if (subSplit.size() <= IniFile.SupportsSslToken.SSL_RECORD_LAST_CHECKED.getValue()) {
                            IniFile.getLogger().info("Wrong format of SSL support status: {}.", entry);
                            supportsSsl = false;
                            break updateStrings;
                        }
                        
                        String lastCheckedDate = subSplit.get(IniFile.SupportsSslToken.SSL_RECORD_LAST_CHECKED.getValue());
                        // Boolean.valueOf(String) returns the cached Boolean.TRUE only for "true"
                        // in any letter case, which is why the == test below against Boolean.TRUE
                        // works.
                        Boolean supportFlag = Boolean.valueOf(subSplit.get(IniFile.SupportsSslToken.SSL_RECORD_AVAILABILITY.getValue()));
                        // The last-used field is optional. A record too short for it gives null,
                        // which fails the up-to-date test, so the record is rewritten.
                        Boolean lastUsed = subSplit.size() <= IniFile.SupportsSslToken.SSL_RECORD_LAST_USED.getValue() ? null : Boolean.valueOf(subSplit.get(IniFile.SupportsSslToken.SSL_RECORD_LAST_USED.getValue()));
                        
                        // Skipping needs all four conditions: checked today, availability true,
                        // last-used present and equal to connection.isSsl(). For example, a record
                        // checked today with last-used "false" is rewritten when the connection
                        // uses SSL.
                        if (StringUtils.isEqual(AppInfo.getCurrentDate(), lastCheckedDate) && supportFlag == Boolean.TRUE && lastUsed != null && lastUsed.booleanValue() == connection.isSsl()) {
                            // Already up to date, nothing to save.
                            supportsSsl = false;
                            break updateStrings;
                        }
                        // Replaces the old record at its position in the rebuilt list.
                        appendSslEntry(res);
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

        // Also reached when saving is not enabled; appendSslEntry then adds nothing, and the save
        // below is skipped.
        if (supportsSsl && !found) {
            appendSslEntry(res);
        }
        
        if (saveEnabled && supportsSsl) {
            ini.setString(section, key, res.toString());
        
            IniFile.saveIni(ini, filePath);
        }
    }        
           
    /**
     * Appends serverId,true,currentDate,isSsl, with ";" first when res already holds a record. For
     * example, server "s1" using SSL gives "s1,true,today,true". Appends nothing when saving is
     * not enabled.
     */
    private void appendSslEntry(StringBuilder res) {
        if (IniFile.isSaveEnabled()) {
            if (res.length() > 0) {
                res.append(";");
            }
            res.append(connection.getServerId());
            res.append(",");
            res.append(true);  // SSL availability
            res.append(",");
            res.append(AppInfo.getCurrentDate());
            res.append(",");
            res.append(connection.isSsl());
        }
    }
}
