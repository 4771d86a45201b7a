package obtator.jclient.login;

import obtator.jsetting.IniFile;

/**
 * Login choices kept in jts.ini.
 */
public final class LoginSettings {
    static final String GDPR_CONSENT = "GDPRConsent";

    private LoginSettings() {
    }

    /**
     * Stores the user's answer to the GDPR question ("1" accepted, "0" declined) as Logon/GDPRConsent.
     */
    public static void setGdprConsent(String value) {
        IniFile.setSingleValue(IniFile.LOGON_SECTION, GDPR_CONSENT, value);
    }
}
