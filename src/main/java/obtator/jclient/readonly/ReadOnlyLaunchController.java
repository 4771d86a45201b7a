/*
 * Tracks whether a login should run read-only and, when it does, swaps the session token for its
 * read-only form. Outside code sets the volatile requested, started and pending flags.
 * attemptReadOnlyLogin reads them and hands off to ReadOnlyLaunchUtils.completeReadOnlyLogin,
 * which calls startReadOnlyLogin on authClient.getReadOnlyClient(). Each call to
 * setReadOnlyRequested can post the shared ReadOnlyNotifier to the Swing event thread, so
 * listeners get the effective state later. Most decisions first check whether
 * ReadOnlyLaunchUtils.getClients() is null. A static SHA-1 helper hashes a domain string together
 * with a number.
 */
package obtator.jclient.readonly;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthenticationProtocol;
import obtator.jauthentication.CipherUtil;
import obtator.jauthentication.LoginState;
import obtator.jauthentication.TokenConverter;
import obtator.jauthentication.TokenType;
import obtator.jclient.LoginView;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class ReadOnlyLaunchController
{
  /**
   * Process-wide veto: while getClients() is null, both setReadOnly and isReadOnlyEffective AND
   * with this, so setting it false keeps read-only off.
   */
  public static boolean readOnlyDefault = true;

  private volatile boolean readOnly;
  private volatile boolean loginStarted;
  private volatile boolean readOnlyRequested;
  private volatile boolean loginPending;
  private volatile LoginView client;
  private volatile ReadOnlyState readOnlyState;
  /**
   * A HashSet, so adding an equal listener twice keeps one entry.
   */
  private final Set<ReadOnlyListener> listeners;
  private final Runnable listenerNotifier;

  public ReadOnlyLaunchController()
  {
    listeners = new HashSet<ReadOnlyListener>();
    // One notifier instance is built here and reused for every invokeLater post.
    listenerNotifier = new ReadOnlyNotifier(this);
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isReadOnlyRequested()
  {
    return readOnlyRequested;
  }

  public boolean isLoginStarted()
  {
    return loginStarted;
  }

  public ReadOnlyState getReadOnlyState()
  {
    return readOnlyState;
  }

  public boolean hasClient()
  {
    return client != null;
  }

  public LoginView getClient()
  {
    return client;
  }

  public void setReadOnly(boolean readOnly)
  {
    // With no clients, an enable request sticks only while readOnlyDefault is true: with
    // readOnlyDefault false, setReadOnly(true) stores false. Disabling always goes through.
    if (ReadOnlyLaunchUtils.getClients() == null) {
      readOnly = (readOnly) && (readOnlyDefault);
    }
    this.readOnly = readOnly;
  }

  /**
   * A login window that registers offers the read-only launch for its login.
   */
  public void setReadOnlyState(ReadOnlyState readOnlyState)
  {
    this.readOnlyState = readOnlyState;
    setReadOnly(true);
    setReadOnlyRequested(true);
  }

  public void setClient(LoginView client)
  {
    this.client = client;
  }

  public void clearLoginStarted()
  {
    loginStarted = false;
  }

  public void setLoginPending(boolean loginPending)
  {
    this.loginPending = loginPending;
  }

  public void setLoginStarted(boolean loginStarted)
  {
    this.loginStarted = loginStarted;
  }

  public void startReadOnlyLogin(AuthenticationProtocol authProtocol)
  {
    StringUtils[] clients = ReadOnlyLaunchUtils.getClients();
    // Set before any early return, so the started marker is recorded even when no token is
    // swapped.
    loginStarted = true;
    if (clients == null && authProtocol == null) {
      return;
    }
    LoginState token = authProtocol.getSessionToken();
    LoginState readOnlyToken = token;
    // With no clients, only a non-null SOFT token is converted. Otherwise the current token,
    // possibly null, is set back unchanged.
    if (clients == null) {
      if (token == null) {
        return;
      }
      // only soft tokens are swapped for a read-only token
      if (token.getTokenType() != TokenType.SOFT) {
        return;
      }
      readOnlyToken = TokenConverter.convertStToRst(token);
    }
    AppLog.v(String.format("In TwsReadOnlyLaunchController-startReadOnlyLogin: changing to read-only token: originalToken=%s newReadOnlyToken=%s", new Object[] { token, readOnlyToken }));

    authProtocol.setSessionToken(readOnlyToken);
  }

  public void setReadOnlyRequested(boolean readOnlyRequested)
  {
    if (ReadOnlyLaunchUtils.getClients() == null) {
      // Skips the notification when the value is unchanged. With clients present, the flag is not
      // stored, but a notification is still posted.
      if (this.readOnlyRequested == readOnlyRequested) return;
      this.readOnlyRequested = readOnlyRequested;
    }
    SwingUtilities.invokeLater(listenerNotifier);
  }

  public boolean isReadOnlyEffective()
  {
    if (ReadOnlyLaunchUtils.getClients() == null) {
      // With no clients, all three flags must be true. For example, requested and readOnly both
      // true but readOnlyDefault false gives false.
      return readOnlyRequested && readOnly && readOnlyDefault;
    }
    return readOnlyRequested;
  }

  public void addListener(ReadOnlyListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(ReadOnlyListener listener)
  {
    listeners.remove(listener);
  }

  public boolean attemptReadOnlyLogin(AuthClient authClient, AuthenticationProtocol authProtocol, AuthListener listener, AuthChannel channel, int oldestSupportedVersion)
  {
    if (ReadOnlyLaunchUtils.getClients() == null) {
      // Completes only when a login is pending, readOnly is set and the protocol is not using
      // token auth. loginPending is cleared first, so a second call returns false.
      if (loginPending) {
        if (readOnly) {
          if (authProtocol.shouldUseTokenAuth()) return false;
          loginPending = false;
          ReadOnlyLaunchUtils.completeReadOnlyLogin(authClient, authProtocol, listener, channel, oldestSupportedVersion);
          return true;
        }
      }
      return false;
    }
    // With clients present this only reports the pending flag, with no side effects.
    return loginPending;
  }

  public static BigInteger computeDigest(BigInteger value, String domain)
  {
    return computeDigest(value, domain, null);
  }

  /**
   * SHA-1 over the domain bytes followed by the value bytes; returns null after logging if
   * anything throws. With getClients() null the domain is domainPrefix alone when domainSuffix
   * is empty, else both joined: "ab" and "cd" hash "abcd".
   */
  public static BigInteger computeDigest(BigInteger value, String domainPrefix, String domainSuffix)
  {
    StringUtils[] clients = ReadOnlyLaunchUtils.getClients();
    BigInteger result = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");

      // With clients present, the hashed domain is domainSuffix alone and domainPrefix is ignored.
      String s = domainSuffix;
      if (clients == null) {
        if (StringUtils.isEmpty(s)) {
          s = domainPrefix;
        } else {
          s = domainPrefix + domainSuffix;
        }
      }
      byte[] domainBytes = s.getBytes("US-ASCII");
      BigInteger domainNum = new BigInteger(1, domainBytes);
      // toByteArray can prepend a zero sign byte (0x80 becomes {0x00, 0x80}), so the bytes pass
      // through CipherUtil.stripLeadingZeros before hashing, as the value bytes do below.
      byte[] domainData = CipherUtil.stripLeadingZeros(domainNum.toByteArray());
      digest.update(domainData);
      byte[] valueBytes = CipherUtil.stripLeadingZeros(value.toByteArray());
      digest.update(valueBytes);
      byte[] resultBytes = digest.digest();
      // Signum 1 reads the 20-byte hash as a non-negative number.
      result = new BigInteger(1, resultBytes);
    } catch (Exception e) {
      AppLog.e(e);
    }
    return result;
  }

  /**
   * Package-private so ReadOnlyNotifier can reach the live set, which it copies before iterating.
   */
  static Set<ReadOnlyListener> getListeners(ReadOnlyLaunchController controller)
  {
    return controller.listeners;
  }
}
