/*
 * Updates Logon/UserNameToDirectory, a ";"-separated list of "user,domain" records, so that it
 * holds a record for userName with the given domain. With no stored value, a single record is
 * written. With replaceExisting and saving not disabled, the matching record is replaced in place,
 * other records with at least two fields are kept, and a record is appended if none matched.
 * Otherwise the new record is appended after the existing value.
 */
package obtator.jsetting;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jauthentication.CipherUtil;
import obtator.jutils.CollectionUtils;
import obtator.jutils.StringUtils;

final class UserDirectorySaver implements Runnable {
    
    /**
     * Used only in encoded form, as a second value to match a record's first field against while
     * loggedIn is set.
     */
    final String directory;
    final String domain;
    /**
     * Read with get() at match time, so the caller's current flag decides whether the encoded
     * directory is also tried.
     */
    final AtomicBoolean loggedIn;
    /**
     * Selects rewriting the list in place rather than appending to it.
     */
    final boolean replaceExisting;
    final String userName;
    
    UserDirectorySaver(boolean replaceExisting, String userName, AtomicBoolean loggedIn, String directory, String domain) {
        this.replaceExisting = replaceExisting;
        this.userName = userName;
        this.loggedIn = loggedIn;
        this.directory = directory;
        this.domain = domain;
    }

    /**
     * Appends userName,domain, with ";" first when the buffer is non-empty and StringUtils.isBlank
     * reports it as non-blank. For example, "a,d1" with user "b" and domain "d2" becomes
     * "a,d1;b,d2". Adds nothing when saving is disabled.
     */
    private void appendUserEntry(StringBuilder meArg) {
        boolean saveDisabled = IniFile.isSaveDisabled();
        if (!saveDisabled) {
            if (!StringUtils.isBlank(meArg) && meArg.length() > 0) {
                meArg.append(";");
            }
            meArg.append(userName).append(",").append(domain);
        }
    }

    /**
     * Update the list of user names with their directories in the ini file.
     */
    @Override
    public void run() {
        IniFile ini = new IniFile();
        String filePath = IniFile.getIniFilePath();
        // If loadForUpdate fails, run returns before reading or writing.
        if (!ini.loadForUpdate(filePath)) return;

        String entries = ini.getRawValue("Logon", "UserNameToDirectory");
        boolean saveDisabled = IniFile.isSaveDisabled();
        StringBuilder log = new StringBuilder();
        // No stored value: log starts empty, so it receives only userName,domain.
        if (entries == null) {
            appendUserEntry(log);
        }
        else if (!saveDisabled && replaceExisting) {
            List<String> list = StringUtils.split(entries, ";");
            boolean userFound = false;
            for (String entry : list) {
                List<String> split = StringUtils.split(entry, ",");

                // Entries with fewer than two tokens are dropped.
                if (CollectionUtils.isEmpty(split) || split.size() <= 1) {
                    continue;
                }

                // The user name may be stored in either encoding; the field directory holds the
                // plain user name (see IniFile.saveUserDirectory).
                boolean found = StringUtils.isEqual(split.get(0), userName);
                // The encoded-directory match is tried only when the first field differs from
                // userName and loggedIn is set.
                if (!found && loggedIn.get()) {
                    found = StringUtils.isEqual(split.get(0), CipherUtil.encodeWithKey(directory));
                }

                // The matching record is rebuilt at its old position; this applies to every record
                // that matches.
                if (found) {
                    userFound = true;
                    appendUserEntry(log);
                }
                else {
                    // The ";" goes only between records, so the result never starts with a
                    // separator.
                    if (log.length() > 0) {
                        log.append(";");
                    }
                    log.append(entry);
                }
            }
            // No record matched, so the user's record goes at the end.
            if (!userFound) {
                appendUserEntry(log);
            }
        }
        else {
            // The existing value is copied first and the new record follows, so any older record
            // for the same user stays in the list.
            appendUserEntry(log.append(entries));
            if (saveDisabled) {
                appendUserEntry(log);
            }
        }
            
        String key = "UserNameToDirectory";
        String section = "Logon";
        
        ini.setString(section, key, log.toString());
        
        IniFile.saveIni(ini, filePath);
        
        if (StringUtils.getElevatedUser() != null) { 
            IniFile.setSaveDisabled(!saveDisabled);
        }
    }
}
