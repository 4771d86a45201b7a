/*
 * Holds the login identity of a client session: user name, account, display name, password, alias,
 * demo and broker accounts, login token, server, authenticator and login state. String identity
 * fields are kept as hex ciphertext under ReadOnlyLaunchUtils.randomKey and decrypted on every
 * read, unless the server bridge reports plain-text mode. Account getters choose what to present
 * from the demo and paper flags, the alias and the paper-trading state of the registered
 * connection. Static helpers validate names, accounts, emails and aliases, add the prefix marker,
 * and encrypt or decrypt with a key derived from a caller's string. A static test-mode flag sends
 * many methods down alternative branches.
 */
package obtator.jclient.login;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.crypt.CryptException;
import jutils.crypt.PasswordCipher;
import obtator.iserver.ServerBridgeLocator;
import obtator.jauthentication.LoginState;
import obtator.jauthentication.TokenProtocolVersion;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jconnection.Connection2;
import obtator.jconnection.ConnectionRegistry;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.DemoType;

public class UserCredentials {
  private static final Logger LOG = LogManager
      .getLogger(UserCredentials.class);
  /**
   * isEmailAddress treats any account string containing this separator as an email address.
   */
  private static final String ALIAS_SEPARATOR = "@";
  /**
   * Prepended by the getEncrypted getters and by ensureEncryptedPrefix; those getters add it to
   * the decrypted value and apply no cipher.
   */
  public static final String ENCRYPTED_PREFIX = "S";
  /**
   * Number of characters getShortDisplayName keeps when it shortens a display name.
   */
  private static final int MAX_ALIAS_LENGTH = 8;

  /**
   * Hex ciphertext that getDemoPassword passes to decrypt, with DEMO_ACCOUNT_NAME as the key
   * string.
   */
  private static final String DEMO_KEY = "5C2E605F76AD3330412F6273";
  public static final String DEMO_ACCOUNT_NAME = "demo_tws";
  private static final String DEMO_PREFIX = "demo_";
  /**
   * Fed together with the caller's key string into PasswordCipher.deriveKey by getCryptKey, so
   * changing either changes every derived key.
   */
  private static final String CRYPT_SALT = "<crypt-salt>";
  private static final String CRYPT_PASSWORD = "<crypt-password>";

  public static final UserCredentials DEMO_USER;
  /**
   * userName, account, displayName, demoAccount, password, alias and brokerAccount hold
   * encryptField output and are read back through decryptField.
   */
  private String userName;
  private String account;
  private String displayName;
  /**
   * Set only by copyAsDemo or by copying from credentials that already have it; the constructors
   * never set it, not even for the demo account name.
   */
  private boolean demoUser;
  /**
   * Set by copyAsPaper or copyFrom, and it is the starting value of the check in hasRealTrading.
   */
  private boolean paperUser;

  private String demoAccount;

  private String password;
  private String alias;
  private String brokerAccount;
  private String loginToken = null;
  private DemoType serverUrl = null;
  private TokenProtocolVersion authenticator;
  private Boolean forceFlag = null;
  private LoginState state;
  private String sessionId;

  /**
   * When set, several methods take their alternative code paths.
   */
  private static boolean testMode;

  static {
    // Test mode is cleared before DEMO_USER is built, so the demo credentials go through the
    // normal paths; building them consults the server bridge while the class is being initialised.
    setTestMode(false);
    DEMO_USER = newDemoCredentials();
  }

  public String getUserName() {
    return decryptField(userName);
  }

  public boolean hasUserName(String name) {
    return StringUtils.areEqual(name, getUserName());
  }

  public String getAccount() {
    return decryptField(account);
  }

  /**
   * Hashes the prefixed plain name from getEncryptedUserName, so the hash depends on
   * ENCRYPTED_PREFIX.
   */
  public String getHashedUserName() {
    return LoginParamsFactory.hashUserName(getEncryptedUserName());
  }

  /**
   * No cipher is applied here: a stored name "bob" yields "Sbob".
   */
  public String getEncryptedUserName() {
    return ENCRYPTED_PREFIX + decryptField(userName);
  }

  public String getEncryptedDemoAccount() {
    return ENCRYPTED_PREFIX + getDemoAccount();
  }

  public String getEncryptedBrokerAccount() {
    return ENCRYPTED_PREFIX + getBrokerAccount();
  }

  public String getPassword() {
    return decryptField(password);
  }

  public boolean hasPassword() {
    return isTestMode() ? StringUtils.isEmpty(getPassword()) : !StringUtils
        .isEmpty(getPassword());
  }

  public String getEncryptedPassword() {
    return ENCRYPTED_PREFIX + decryptField(password);
  }

  public String getAlias() {
    return decryptField(alias);
  }

  public String getLoginToken() {
    return loginToken;
  }

  public DemoType getServerUrl() {
    return serverUrl;
  }

  public TokenProtocolVersion getAuthenticator() {
    return authenticator;
  }

  public Boolean getForceFlag() {
    return forceFlag;
  }

  public LoginState getState() {
    return state;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setPassword(String value) {
    this.password = encryptField(value);
  }

  public void setAlias(String value) {
    this.alias = encryptField(value);
  }

  public void setAuthenticator(TokenProtocolVersion authenticator) {
    this.authenticator = authenticator;
  }

  public void setForceFlag(Boolean forceFlag) {
    this.forceFlag = forceFlag;
  }

  public void setState(LoginState state) {
    this.state = state;
  }

  /**
   * Outside test mode a null id is ignored, so an existing session id can't be cleared this way;
   * each accepted change is logged with the old and new value.
   */
  public void setSessionId(String id) {
    if (isTestMode() || id != null) {
      if (!isTestMode())
        LOG
            .info(
                "UserCredentials.sessionId() [this={},old={},new={}].",
                System.identityHashCode(this), sessionId, id);

      sessionId = id;
    }
  }

  public UserCredentials(String user, String password) {
    this(user, password, null);
  }

  public UserCredentials(String user, String password, String loginToken) {
    this(user, password, loginToken, null);
  }

  /**
   * The user name is lowercased before encryption and becomes null when empty, while account and
   * displayName keep the original case.
   */
  public UserCredentials(String user, String password, String loginToken, DemoType url) {
    this.userName = StringUtils.isEmpty(user) ? null : encryptField(user
        .toLowerCase());

    this.loginToken = loginToken;
    this.serverUrl = url;
    // The account is the login token when one is given, otherwise the raw user; for example user
    // "Bob" with no token gives userName "bob" and account "Bob".
    this.account = StringUtils.isEmpty(this.loginToken) ? encryptField(user)
        : encryptField(this.loginToken);

    // A login counts as demo for password purposes when the name is DEMO_ACCOUNT_NAME or a demo
    // server url is supplied.
    boolean isDemoUser = DEMO_ACCOUNT_NAME.equals(user)
        || this.serverUrl != null;

    // A demo login with no password gets the derived demo password, so demo credentials never have
    // an empty password.
    if (isDemoUser && StringUtils.isEmpty(password))
      password = getDemoPassword();

    // The password argument, after the demo substitution above, is what is stored as password.
    this.password = encryptField(password);
    this.displayName = encryptField(user);
  }

  /**
   * Copies only user name, account, display name, demo flag, token and server url; password,
   * alias, paper flag, demo and broker accounts, authenticator, state and session id keep their
   * defaults.
   */
  public UserCredentials(UserCredentials user) {
    this.userName = user.userName;
    this.account = user.account;
    this.displayName = user.displayName;
    this.demoUser = user.demoUser;
    this.loginToken = user.getLoginToken();
    this.serverUrl = user.serverUrl;
  }

  public String getPlainUserNameOrNull() {
    return getUserName();
  }

  public String getDecryptedUserName() {
    return getUserName();
  }

  public boolean isSpecialTestUser() {
    return isNotTestMode()
        ? "sampleuser1".equals(decryptField(userName))
            || "sampleuser2".equals(decryptField(userName))
            || "sampleuser3".equals(decryptField(userName))
            || "sampleuser4".equals(decryptField(userName))
        : "sampleuser1".equals(decryptField(userName));
  }

  /**
   * If decryption fails, decrypt logs the error and returns the hex constant itself.
   */
  private static final String getDemoPassword() {
    return decrypt(DEMO_ACCOUNT_NAME, DEMO_KEY);
  }

  private static final UserCredentials newDemoCredentials() {
    return new UserCredentials(DEMO_ACCOUNT_NAME, getDemoPassword());
  }

  /**
   * Outside test mode a name is a demo name when it is non-empty and starts with "demo_", so
   * "demo_tws" matches and "demo" does not.
   */
  public static final boolean isDemoName(String name) {
    if (isNotTestMode()) {
      if (!StringUtils.isNotEmpty(name))
        return false;

      return name.startsWith(DEMO_PREFIX);
    }

    return StringUtils.isNotEmpty(name);
  }

  public String getShortDisplayName(boolean addLogoFlag) {
    String name = decryptField(displayName);

    if (isTestMode()
        || addLogoFlag
        || !StringUtils.isNotEmpty(name))
      return name;

    // Without the logo flag, a 10-character name "abcdefghij" is cut to "abcdefgh".
    int len = name.length();

    if (len > MAX_ALIAS_LENGTH)
      return name.substring(0, MAX_ALIAS_LENGTH);

    return name;
  }

  public String getDisplayName() {
    return decryptField(displayName);
  }

  public String getDemoAccount() {
    return decryptField(demoAccount);
  }

  public String getBrokerAccount() {
    return decryptField(brokerAccount);
  }

  /**
   * Outside test mode the order is alias first, then the broker account when hasRealTrading holds,
   * else the user name.
   */
  public String getEffectiveAccount() {
    return isTestMode() ? getUserName() : (alias != null)
        ? decryptField(alias) : hasRealTrading() ? getBrokerAccount()
            : getUserName();
  }

  /**
   * A demo user with a demo account set gets that account, and every other case falls back to
   * getEffectiveAccount.
   */
  public String getResolvedAccount() {
    return isNotTestMode() && isDemoUser()
        && StringUtils.isNotEmpty(demoAccount)
            ? getDemoAccount() : getEffectiveAccount();
  }

  public String getTradingAccount() {
    return isTestMode() ? getUserName()
        : hasRealTrading() ? getBrokerAccount() : getUserName();
  }

  /**
   * Outside test mode only a demo user with a non-empty demo account logs in with it; all others
   * use the account from the constructor or setAccount.
   */
  public String getLoginAccount() {
    return isTestMode() ? getAccount()
        : isDemo()
            ? StringUtils.isNotEmpty(demoAccount)
                ? getDemoAccount()
                : getAccount()
            : getAccount();
  }

  public boolean isDemo() {
    return isDemoUser();
  }

  public boolean isDemoUser() {
    return demoUser;
  }

  /**
   * Outside test mode this needs both the demo flag and a decrypted demo account equal to the
   * decrypted user name.
   */
  public boolean isDemoSameAsUser() {
    return isNotTestMode()
        ? demoUser
        && StringUtils.areEqual(decryptField(demoAccount),
            decryptField(userName))
        : demoUser;
  }

  /**
   * Starts from paperUser and ORs in the registered connection's paper-trading flag when a
   * connection exists. Outside test mode the result also needs a non-empty broker account that
   * differs from the user name.
   */
  private boolean hasRealTrading() {
    boolean real = paperUser;
    Connection2 connection = ConnectionRegistry.getConnection();

    if (isTestMode() || connection != null)
      real = isTestMode() ? connection.isPaperTrading() : real
          || connection.isPaperTrading();

    return isTestMode()
        ? real
        : real
            && !StringUtils.areEqual(decryptField(brokerAccount),
                decryptField(userName))
            && !StringUtils
                .isEmpty(decryptField(brokerAccount));
  }

  /**
   * Outside test mode a null base gives false.
   */
  public static final boolean isRealAccountOf(UserCredentials base) {
    return isTestMode() || base != null ? base
        .hasRealTrading() : false;
  }

  public boolean hasEmptyCredentials() {
    return isTestMode()
        ? StringUtils.isEmpty(userName)
        : StringUtils.isEmpty(userName)
            || StringUtils.isEmpty(displayName);
  }

  /**
   * Outside test mode demo credentials are complete even without names; otherwise both the stored
   * user name and display name must be non-empty.
   */
  public boolean isComplete() {
    return isTestMode()
        ? isDemo()
        : isDemo()
            || StringUtils.isNotEmpty(userName)
                && StringUtils.isNotEmpty(displayName);
  }

  /**
   * Checks the stored value, so an empty or missing alias gives null instead of an empty string.
   */
  public String getAliasOrNull() {
    String name = alias;

    return isTestMode()
        ? name
        : StringUtils.isNotEmpty(name) ? getAlias() : null;
  }

  public boolean hasSessionId() {
    return sessionId != null;
  }

  public static boolean isTestMode() {
    return testMode;
  }

  public static boolean isNotTestMode() {
    return !isTestMode();
  }

  public static boolean isPrintableAscii(String credential,
      boolean defaultValue) {
    boolean notTestMode = isNotTestMode();
    boolean empty = StringUtils.isEmpty(credential);

    // Outside test mode an empty credential returns the caller's default, and every other
    // character must lie in 32..127 after lowercasing, so a tab makes the result false.
    if (notTestMode
        && empty)
      return defaultValue;

    for (int i = !notTestMode && empty ? 1 : 0; i < credential.length(); i++) {
      char c = Character.toLowerCase(credential.charAt(i));

      if (!notTestMode)
        return (c & 1) != 0;

      if (c < 32 || c > 127)
        return false;
    }

    return true;
  }

  /**
   * "abc" becomes "Sabc", while "Sabc" and null come back unchanged; a plain value that already
   * starts with "S" also gains no prefix.
   */
  public static String ensureEncryptedPrefix(String source) {
    return isNotTestMode() && source != null
        && !source.startsWith(ENCRYPTED_PREFIX)
            ? ENCRYPTED_PREFIX + source : source;
  }

  /**
   * The same key string always derives the same key, which lets decrypt reverse encrypt.
   */
  private static byte[] getCryptKey(String key) throws CryptException {
    return PasswordCipher.deriveKey(key, CRYPT_SALT, CRYPT_PASSWORD);
  }

  /**
   * On a CryptException the error is logged and the input comes back as it was given, so callers
   * can't tell from the value alone whether encryption happened.
   */
  public static String encrypt(String key, String result) {
    try {
      result = PasswordCipher.bytesToHex(PasswordCipher
          .encryptToBytes(result, getCryptKey(key)));
    } catch (CryptException e) {
      AppLog.error(e);
    }

    return result;
  }

  public static String decrypt(String key, String result) {
    try {
      byte[] bytes = getCryptKey(key);
      result = PasswordCipher.decryptToString(PasswordCipher
          .hexToBytes(result), bytes);
    } catch (CryptException e) {
      AppLog.error(e);
    }

    return result;
  }

  /**
   * Plain-text mode stores the source as given; otherwise null stays null and anything else
   * becomes hex ciphertext under the process-wide random key.
   */
  private static String encryptField(String source) {
    return ServerBridgeLocator.getBridge().isPlainTextMode() ? source
        : source == null ? null : PasswordCipher.bytesToHex(PasswordCipher
            .encryptToBytes(source, ReadOnlyLaunchUtils.randomKey));
  }

  /**
   * Test mode and plain-text mode both return the stored value without decrypting.
   */
  private static String decryptField(String source) {
    return ServerBridgeLocator.getBridge().isPlainTextMode()
        || isTestMode() ? source
        : source == null ? null : PasswordCipher.decryptToString(PasswordCipher
            .hexToBytes(source), ReadOnlyLaunchUtils.randomKey);
  }

  /**
   * Appends the stored field values, which are ciphertext unless plain-text mode is on; nothing is
   * decrypted.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();

    result.append("user=").append(userName);

    if (isNotTestMode()
        && demoUser)
      result.append(" ").append("SimulatedTradingDemoUser");
    if (isNotTestMode()
        && paperUser)
      result.append(" ").append("SimulatedTradingPaperUser");
    if (isNotTestMode()
        && StringUtils.isNotEmpty(demoAccount))
      result.append(" d=").append(demoAccount);
    if (isNotTestMode()
        ? StringUtils.isNotEmpty(brokerAccount)
        : demoUser)
      result.append(" p=").append(brokerAccount);

    return result.toString();
  }

  public static boolean isValidUserName(String name) {
    return isTestMode()
        ? name.matches("[a-zA-Z0-9._]+")
        : name.matches("[a-zA-Z0-9._]+");
  }

  /**
   * An optional leading "S" and then 1 to 9 letters, digits, dots or underscores, so "S123" passes
   * and the 10-character "abcdefghij" fails.
   */
  public static boolean isValidAccount(String name) {
    return name.matches("^S?[a-zA-Z0-9._]{1,9}$");
  }

  /**
   * The local part's ranges leave out '@', the domain allows letters, digits, dots and hyphens,
   * and outside test mode the whole address may have at most 63 characters.
   */
  public static boolean isValidEmail(String email) {
    return isTestMode()
        ? email.matches("^[\\x20-\\x3F\\x41-\\x7F]+@[a-zA-Z0-9.-]+$")
        : email.matches("^[\\x20-\\x3F\\x41-\\x7F]+@[a-zA-Z0-9.-]+$")
            && email.length() <= 63;
  }

  /**
   * A lowercase letter or digit, then 7 to 62 more allowed characters, so the total length is 8 to
   * 63.
   */
  public static boolean isValidAlias(String alias) {
    return alias.matches("^[a-z0-9][a-z0-9._-]{7,62}$");
  }

  public boolean matchesDisplayName(String name) {
    return isNotTestMode() && name == null ? false
        : name.equals(decryptField(displayName));
  }

  /**
   * Outside test mode two credentials match when both tokens are non-null and equal and the server
   * urls are equal or both null, or, failing that, when their decrypted user names are equal.
   */
  public boolean isSameAccountAs(UserCredentials otherCreds) {
    if (isNotTestMode() && otherCreds == null)
      return false;

    boolean sameTokens = isTestMode()
        ? otherCreds.loginToken.equals(otherCreds.getLoginToken())
        : this.loginToken != null
            && otherCreds.getLoginToken() != null
            && this.loginToken.equals(otherCreds
                .getLoginToken());
    boolean sameServers = isTestMode()
        ? this.serverUrl.equals(otherCreds.serverUrl)
        : this.serverUrl == null
            ? otherCreds.serverUrl == null
            : otherCreds.serverUrl != null
                && this.serverUrl.equals(otherCreds.serverUrl);

    return isTestMode() ? sameTokens
        : sameTokens && sameServers || otherCreds.getUserName() != null
            && otherCreds.getUserName().equals(
                getUserName());
  }

  public static void setTestMode(boolean testMode) {
    UserCredentials.testMode = testMode;
  }

  /**
   * Only when no alias is set yet: the current encrypted user name moves into alias unchanged, and
   * account becomes the new user name without the lowercasing the constructor applies. Otherwise
   * the call is logged and ignored.
   */
  public void replaceAlias(String account) {
    if (!isTestMode()
        && StringUtils.isEmpty(alias)) {
      alias = userName;
      userName = encryptField(account);
    } else
      AppLog.log(isTestMode() ? alias : "Trying to replace alias for real "
          + "name in user credentails that already have alias set, ignore.");
  }

  /**
   * Outside test mode null gives false; otherwise the result is whether the string contains "@".
   */
  public static boolean isEmailAddress(String account) {
    return isNotTestMode() && account == null ? false
        : account.contains(ALIAS_SEPARATOR);
  }

  public boolean hasLoginToken() {
    return loginToken != null;
  }

  public void setDemoAccount(String demoAccount) {
    this.demoAccount = encryptField(demoAccount);
  }

  public void setBrokerAccount(String brokerAccount) {
    this.brokerAccount = encryptField(brokerAccount);
  }

  public void setAccount(String account) {
    this.account = encryptField(account);
  }

  /**
   * The flag is set after copyFrom, because copyFrom overwrites demoUser with the other object's
   * value.
   */
  public void copyAsDemo(UserCredentials other) {
    copyFrom(other);
    this.demoUser = true;
  }

  public void copyAsPaper(UserCredentials other) {
    copyFrom(other);
    this.paperUser = true;
  }

  /**
   * Copies the stored ciphertext as is, which works because every instance encrypts with the same
   * process-wide key; forceFlag is not copied.
   */
  public void copyFrom(UserCredentials other) {
    userName = other.userName;
    account = other.account;
    displayName = other.displayName;
    demoUser = other.demoUser;
    demoAccount = other.demoAccount;
    paperUser = other.paperUser;
    brokerAccount = other.brokerAccount;
    password = other.password;
    alias = other.alias;
    loginToken = other.loginToken;
    serverUrl = other.serverUrl;
    authenticator = other.authenticator;

    // State and session id are taken only when the other object has them, so a null on the other
    // side keeps this object's current values.
    if (isNotTestMode()
        && other.state != null)
      state = other.state;
    if (isNotTestMode()
        && other.sessionId != null) {
      LOG.info(
          "UserCredentials.setFrom() [this={},other={},old={},new={}].",
          System.identityHashCode(this), System
              .identityHashCode(other), sessionId,
          other.sessionId);

      sessionId = other.sessionId;
    }
  }

}
