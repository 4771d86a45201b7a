package obtator.jclient.login;

/**
 * Builds the LoginParams from the launcher's arguments: {@code <settingsDir> [username=<name>]
 * [password=<password>]}.
 */
public class LoginParamsFactory {

  private static volatile boolean ready;
  private static final LoginParamsFactory INSTANCE = new LoginParamsFactory();

  private volatile String user;

  private LoginParamsFactory() {
  }

  public static LoginParamsFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The user name of the login in progress.
   */
  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public static LoginParams fromArgs(String[] args) {
    String userName = null;
    String password = null;
    for (int i = 1; i < args.length; i++) {
      if (args[i].startsWith("username=")) {
        userName = args[i].substring("username=".length());
      } else if (args[i].startsWith("password=")) {
        password = args[i].substring("password=".length());
      }
    }
    return new LoginParams(userName, password, args.length > 0 ? args[0] : null);
  }

  /**
   * Settings exist for a user whose name the ini file maps to a settings directory.
   */
  public static boolean hasSettingsFor(String userName) {
    return !obtator.jutils.StringUtils.isEmpty(userName)
        && obtator.jsetting.IniFile.getDirectoryForUser(userName) != null;
  }

  /**
   * Set once the jars are handled and the login may go on.
   */
  public static void setReady(boolean value) {
    ready = value;
  }

  /**
   * The form a user name is kept under in jts.ini (2ndFactor, UserNameToDirectory).
   */
  public static String encodeUserName(String userName) {
    return hashUserName(userName);
  }

  /**
   * SHA-256 of the name, Base64 without padding.
   */
  public static String hashUserName(String userName) {
    try {
      byte[] hash = java.security.MessageDigest.getInstance("SHA-256")
          .digest(userName.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      return java.util.Base64.getEncoder().withoutPadding().encodeToString(hash);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
