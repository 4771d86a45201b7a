package obtator.jclient.login;

/**
 * What the launcher was started with: the settings directory and, optionally, a user name and
 * password.
 */
public class LoginParams {

  private final String userName;
  private final String password;
  private final String settings;

  public LoginParams(String userName, String password, String settings) {
    this.userName = userName;
    this.password = password;
    this.settings = settings;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getSettings() {
    return settings;
  }
}
