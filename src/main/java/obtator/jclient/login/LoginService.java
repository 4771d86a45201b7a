package obtator.jclient.login;

import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

/**
 * The credentials the login window starts with, and whether the connection needs SSL.
 */
public class LoginService {

  private LoginService() {
  }

  /**
   * Credentials for a user name given at start, else null (the user types them in the window).
   */
  public static UserCredentials authenticate(String userName, String password) {
    return StringUtils.isEmpty(userName) ? null : new UserCredentials(userName, password);
  }

  /**
   * SSL is needed when the ini file says so (Logon/UseSSL).
   */
  public static boolean isSslRequired(String userName, String password) {
    return Boolean.parseBoolean(IniFile.getUseSsl(IniFile.getIniFilePath()));
  }
}
