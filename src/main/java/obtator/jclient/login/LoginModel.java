package obtator.jclient.login;

import obtator.jsetting.IniFile;

/**
 * What the login window knows about the user's earlier answers.
 */
public class LoginModel {

    /**
     * The stored GDPR answer: true accepted, false declined, null not asked yet.
     */
    public Boolean getGdprConsent() {
        String value = IniFile.getSingleString(IniFile.LOGON_SECTION, LoginSettings.GDPR_CONSENT, null);
        return value == null ? null : Boolean.valueOf("1".equals(value));
    }
}
