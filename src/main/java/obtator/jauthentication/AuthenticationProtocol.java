/*
 * Holds the mutable state of one log-in attempt and sends the first authentication message from
 * it. Callers set the protocol version, token states, stage, allowed auth types, session key and
 * salt, SRP values and session token through the setters, then call startAuthentication.
 * startAuthentication picks a soft-token, token or password start from softTokenState and
 * tokenState. The token start goes through startTokenAuthentication, which lets the read-only
 * controller take over first and otherwise dispatches on stage. Stage and token states must
 * therefore be set before that call. The credentials object is fixed at construction and supplies
 * the password, names and session id.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import obtator.feature.telemetry.LoginTelemetry;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.login.UserCredentials;
import obtator.jutils.AppLog;
import obtator.jutils.CollectionUtils;
import obtator.jutils.StringUtils;

public class AuthenticationProtocol {

    /**
     * Lowest protocol version at which buildTokenSubType returns a string instead of null.
     */
    public static final int SUBTYPE_THRESHOLD = 15;

    private String accountName;
    // - protocol state
    private int protocolVersion = 0;
    private boolean active = false;
    private boolean authenticated = false;
    /**
     * Nonzero means token authentication, but a nonzero softTokenState takes precedence in
     * startAuthentication.
     */
    private int tokenState = 0;
    private int softTokenState = 0;
    // - authentication state
    private int stage = 0;
    private int tokenSubType = 0;
    private byte[] sessionKey;
    private byte[] sessionSalt;
    private String loginName;
    private final UserCredentials loginClient;
    /**
     * Chooses the trading account as user name, skips start telemetry, and labels the status
     * report "farm" instead of "CCP".
     */
    private final boolean farm;
    /**
     * When false, setAuthenticated only stores the flag and never reports status.
     */
    private final boolean notifyOnAuth;
    private List<TokenProtocolVersion> authTypes;
    private boolean readOnly;

    private LoginState sessionToken;
    private BigInteger srpClientPublic;
    private BigInteger srpServerPublic;
    private BigInteger srpSessionKey;
    private BigInteger srpVerifier;
    private BigInteger srpMultiplier;
    private BigInteger srpPrivateKey;
    private BigInteger srpClientProof;
    private boolean simulated;

    {
        // All SRP values and the session token start unset, so hasPermToken is false until
        // setSessionToken is called.
        srpClientPublic = null;
        srpServerPublic = null;
        srpSessionKey = null;
        srpVerifier = null;
        srpMultiplier = null;
        srpPrivateKey = null;
        sessionToken = null;
        srpClientProof = null;
    }

    public BigInteger getSrpClientPublic() {
        return srpClientPublic;
    }

    public BigInteger getSrpServerPublic() {
        return srpServerPublic;
    }

    public BigInteger getSrpSessionKey() {
        return srpSessionKey;
    }

    public BigInteger getSrpVerifier() {
        return srpVerifier;
    }

    public BigInteger getSrpMultiplier() {
        return srpMultiplier;
    }

    public BigInteger getSrpPrivateKey() {
        return srpPrivateKey;
    }

    public LoginState getSessionToken() {
        return sessionToken;
    }

    public BigInteger getSrpClientProof() {
        return srpClientProof;
    }

    public String getSimulatedDescription() {
        return loginClient.getShortDisplayName(simulated);
    }

    public void setProtocolVersion(final int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getStage() {
        return stage;
    }

    public int getTokenSubType() {
        return tokenSubType;
    }

    public int getSoftTokenState() {
        return softTokenState;
    }

    public int getTokenState() {
        return tokenState;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public byte[] getSessionSalt() {
        return sessionSalt;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getSimulated() {
        return simulated;
    }

    public List<TokenProtocolVersion> getAuthTypes() {
        return authTypes;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setSrpClientPublic(BigInteger srpClientPublic) {
        this.srpClientPublic = srpClientPublic;
    }

    public void setSrpServerPublic(BigInteger srpServerPublic) {
        this.srpServerPublic = srpServerPublic;
    }

    public void setSrpSessionKey(BigInteger srpSessionKey) {
        this.srpSessionKey = srpSessionKey;
    }

    public void setSrpVerifier(BigInteger srpVerifier) {
        this.srpVerifier = srpVerifier;
    }

    public void setSrpMultiplier(BigInteger srpMultiplier) {
        this.srpMultiplier = srpMultiplier;
    }

    public void setSrpPrivateKey(BigInteger srpPrivateKey) {
        this.srpPrivateKey = srpPrivateKey;
    }

    public void setSessionToken(LoginState sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSrpClientProof(BigInteger srpClientProof) {
        this.srpClientProof = srpClientProof;
    }

    public void setStage(final int stage) {
        this.stage = stage;
    }

    public void setTokenSubType(final int tokenSubType) {
        this.tokenSubType = tokenSubType;
    }

    public void setSoftTokenState(final int softTokenState) {
        this.softTokenState = softTokenState;
    }

    public void setTokenState(final int tokenState) {
        this.tokenState = tokenState;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setSessionKey(final byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionSalt(final byte[] sessionSalt) {
        this.sessionSalt = sessionSalt;
    }

    public void setLoginName(final String loginName) {
        this.loginName = loginName;
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    public void setAuthTypes(List<TokenProtocolVersion> types) {
        this.authTypes = types;
    }

    private BigInteger pc;
    private int options;
    private boolean longPwdAllowed;
    private boolean ctciOverride;

    public void setPc(BigInteger pc) {
        this.pc = pc;
    }

    public BigInteger getPc() {
        return pc;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setLongPwdAllowed(boolean longPwdAllowed) {
        this.longPwdAllowed = longPwdAllowed;
    }

    public void setCtciOverride(boolean ctciOverride) {
        this.ctciOverride = ctciOverride;
    }

    /**
     * True only when a session token exists and its type is PERMANENT; for any other token
     * getPermToken returns null.
     */
    public boolean hasPermToken() {
        return sessionToken != null && sessionToken.getTokenType() == TokenType.PERMANENT;
    }

    public LoginState getPermToken() {
        return hasPermToken() ? sessionToken : null;
    }

    /**
     * The proof of the password for the server's challenge (777), kept as the client proof:
     * MD5(challenge[0..15] XOR MD5(password)), as the legacy log-in answers its challenge.
     */
    public BigInteger computeClientProof(byte[] challenge) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] x = md5.digest(loginClient.getPassword().getBytes());
        // Reads exactly 16 challenge bytes, so a shorter challenge throws; the password is encoded
        // with the platform default charset.
        for (int i = 0; i < 16; i++) {
            x[i] ^= challenge[i];
        }
        // Signum 1 keeps the 128-bit digest non-negative even when its top bit is set; the value
        // is also stored for getSrpClientProof.
        setSrpClientProof(new BigInteger(1, md5.digest(x)));
        return srpClientProof;
    }

    public void setReadOnly(boolean aReadOnly) {
        this.readOnly = aReadOnly;
    }

    /**
     * All tests must hold. For example, tokenState 1 with types [A, B] at stage 0 gives true,
     * while [A] alone, [NONE, A], or stage 3 gives false.
     */
    public boolean shouldUseTokenAuth() {
        return (getTokenState() != 0) &&
                (!CollectionUtils.isEmpty(authTypes)) &&
                (!authTypes.contains(TokenProtocolVersion.NONE)) &&
                (authTypes.size() > 1) &&
                (stage == 0);
    }

    /**
     * Counts entries other than NONE and needs more than one: [NONE, A, B] gives 2 and true, while
     * [NONE, A] gives 1 and false.
     */
    public boolean hasMultipleAuthTypes() {
        return (!CollectionUtils.isEmpty(authTypes)) &&
                (authTypes.stream().filter(AuthenticationProtocol::isPasswordType).count() > 1);
    }

    public AuthenticationProtocol(
            final UserCredentials loginClient,
            boolean farm,
            boolean notifyOnAuth) {
        this.loginClient = loginClient;
        this.farm = farm;
        this.notifyOnAuth = notifyOnAuth;
        // Construction registers the user name on the shared LoginParamsFactory instance, so
        // creating this object changes that global state.
        obtator.jclient.login.LoginParamsFactory.getInstance().setUser(loginClient.getUserName());
    }

    public void setAuthenticated(boolean auth) {
        this.authenticated = auth;
        // Only setting true is reported, and only when notifyOnAuth is set; setting false never
        // sends a status.
        if (notifyOnAuth && auth) {
            AuthConfig.updateStatus("AUTHENTICATED", farm ? "farm" : "CCP", true);
        }
    }

    /**
     * The first message depends on state. A nonzero soft token state wins, a nonzero tokenState
     * goes to token authentication, and anything else sends the password query. Each call sends at most
     * one message.
     */
    public void startAuthentication(int requestId, AuthListener ml, AuthChannel cl, AuthClient authClient) throws Exception {

        // Start telemetry is recorded only when the server bridge is not live and this is not a
        // farm log-in.
        if (!ServerBridgeLocator.getBridge().isLive() && !farm) {
            LoginTelemetry.getCurrentRecord().onStartAuthentication();
        }
        AuthMessage am = null;
        // The soft-token start returns before tokenState is looked at, so it wins even when
        // tokenState is also nonzero.
        if (softTokenState != 0) {
            am = new PingMessage(1);

            AppLog.debug("Starting soft token Authentication");
            ml.sendMessage(requestId, am);
            return;
        }
        if (tokenState != 0) {
            AppLog.debug("Starting Token Authentication");
            // A null authClient is only logged here, and startTokenAuthentication is still called
            // with it.
            if (authClient == null) {
                AppLog.warn("blankout is turned on, however authClient is null. -> token authentication needs auth client");
            }
            startTokenAuthentication(requestId, ml, cl, authClient);
            return;
        }
        am = new ErrorMessage(1);
        AppLog.debug("Starting password Authentication");
        // Unlike the start telemetry, the password-query telemetry ignores farm and depends only
        // on the bridge not being live.
        if (!ServerBridgeLocator.getBridge().isLive()) {
            LoginTelemetry.getCurrentRecord().onXyzAuthQuery();
        }
        ml.sendMessage(requestId, am);
    }

    public void startTokenAuthentication(int requestId, AuthListener ml, AuthChannel cl, AuthClient authClient) throws Exception {
        AuthMessage am = null;
        boolean handled = false;
        if (!ServerBridgeLocator.getBridge().isLive()) {
            LoginTelemetry.getCurrentRecord().onStartTokenAuth();
        }
        // The read-only controller gets the first chance; when it reports the log-in as handled,
        // no stage message is sent and the token-auth state is not marked active here.
        handled = authClient.getReadOnlyClient().attemptReadOnlyLogin(authClient, this, ml, cl, requestId);
        if (!handled) {
            // Stages 3, 4 and 5 send their own message and return, while stage 6 only builds a
            // ChallengeMessage and relies on the shared tail below to mark token auth active and
            // send it.
            if (stage == 3) {
                am = new ServerMessage(1);
                StringUtils.getInstance().getTokenAuthState().setActive(true);
                ml.sendMessage(requestId, am);
                return;
            } else if (stage == 4) {
                am = SmsSecurityCodeMessage.createSmsRequest(requestId, ml, cl, authClient, this);
                StringUtils.getInstance().getTokenAuthState().setActive(true);
                if (am != null) { // null: SmsRequestTask asks how to deliver the code and sends the request
                    ml.sendMessage(requestId, am);
                }
                return;
            } else if (stage == 5) {
                // The subtype string depends on protocolVersion; below version 15 the message gets
                // null.
                am = new AuthenticationMessage(1, buildTokenSubType());
                StringUtils.getInstance().getTokenAuthState().setActive(true);
                ml.sendMessage(requestId, am);
                return;
            } else if (stage == 6) {
                AppLog.debug("Starting IBTK.");
                am = new ChallengeMessage(1);
            } else if (stage == 0) { // no device chosen yet (NONE): the user picks one
                // Hands control to the listener's switch request, without marking token auth
                // active or sending a message.
                ml.onSwitchRequested(requestId);
                return;
            }
            StringUtils.getInstance().getTokenAuthState().setActive(true);
            ml.sendMessage(requestId, am);
        }
    }

    /**
     * With protocolVersion 15 or more, a positive tokenSubType such as 3 gives "3" followed by
     * StringUtils.toSuffix(accountName), and 0 or less gives an empty string. With protocolVersion
     * 14 or less the result is null and nothing is logged.
     */
    private String buildTokenSubType() {
        String tokenSubType = null;
        if (protocolVersion >= SUBTYPE_THRESHOLD) {
            if (this.tokenSubType > 0) {
                tokenSubType = String.valueOf(this.tokenSubType) + StringUtils.toSuffix(accountName);
            } else {
                tokenSubType = "";
            }

            AppLog.debug( "SWCR tokenSubType=" + tokenSubType );
        }

        return tokenSubType;
    }

    /**
     * Farm log-ins are identified by the trading account, all others by the effective account.
     */
    public String getUserName() {
        return (farm)
                ? loginClient.getTradingAccount()
                : loginClient.getEffectiveAccount();
    }

    public String getServerName() {
        return loginClient.getSessionId();
    }

    public boolean isLoggedIn() {
        return UserCredentials.isRealAccountOf(loginClient);
    }

    /**
     * Returns false and keeps the token when there is none or it is already TWSRO. Otherwise it
     * replaces the token with TokenConverter's read-only conversion and returns true.
     */
    boolean updateSessionTokenForSimulatedTrading() {
        if (sessionToken == null) {
            return false;
        }
        if (sessionToken.getTokenType() == TokenType.TWSRO) {
            return false;
        }
        LoginState readOnlyToken = TokenConverter.convertStToRst(sessionToken);
        AppLog.debug(String.format(
                "In AuthenticationProtocol-updateSessionTokenForSimulatedTradingLoginWithLiveUser: changing to read-only token: originalToken=%s newReadOnlyToken=%s",
                sessionToken,
                readOnlyToken));
        setSessionToken(readOnlyToken);
        return true;
    }

    /**
     * True for every token type except NONE; hasMultipleAuthTypes counts the entries that pass it.
     */
    private static boolean isPasswordType(final TokenProtocolVersion tkType) {
        return !tkType.equals(TokenProtocolVersion.NONE);
    }
}
