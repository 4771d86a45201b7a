/*
 * Runs the client side of a login handshake and picks one of two wire protocols from the version
 * sent in the start message. processAuthStart parses the start parameters and stores
 * protocolVersion. A version of 0 sends a legacy password request; otherwise it validates the
 * parameters, resolves pc and begins token authentication. handleMessage then routes each incoming
 * packet by that same stored version, so processAuthStart must run first. Session tokens, pc, the
 * long-password flag and the override flags are static and shared by every handler, while the
 * protocol object, version and login context belong to one handler; every outgoing packet passes
 * through wrapPacket before reaching the login context.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.crypt.PasswordCipher;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.DemoLoginForm;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.SwingUtil;
import obtator.jutils.AppLog;
import obtator.jutils.ParamParser;
import obtator.jutils.StringUtils;

/**
 * Uses inherited members that are not declared here, such as headerLength, paramSeparator,
 * beginAuthentication and the parse/check/apply helpers for start parameters; headerLength must be
 * static because the static wrapPacket reads it.
 */
public class AuthenticationHandler extends AuthenticationHandlerBase {
    private static final Logger logger = LogManager.getLogger(AuthenticationHandler.class);
    /**
     * Class ids carried as the 4-byte value after the header in legacy packets: 1690 goes out with
     * the user name, 1691 and 1693 are matched on receipt in processAuthPacket, and 1692 frames
     * the challenge answer.
     */
    private static final int AUTH_START_PACKET = 1690;
    public static final int AUTH_CHALLENGE_PACKET = 1691;
    public static final int AUTH_RESPONSE_PACKET = 1692;
    public static final int AUTH_RES_PACKET = 1693;

    /**
     * Used only on the protocolVersion 1 path, to turn the bytes after the header into an
     * AuthMessage.
     */
    private AuthMessageCodec xyzDecoder = new AuthMessageCodec();
    /**
     * Reset to 0 on every start message and read by handleMessage for each later packet; 0 means
     * legacy packets, 1 means decoded messages.
     */
    private int protocolVersion;
    /**
     * CTCI and regular tokens are kept apart; getActiveToken, getTokenValue and setSessionToken
     * choose the slot from the authentication type, and being static they outlive any single
     * handler.
     */
    private static LoginState ctciSessionToken;
    private static LoginState sessionToken;
    /**
     * Overwritten by each start message that passes checkAuthParams, whatever the authentication
     * type.
     */
    private static boolean longPwdAllowed;
    /**
     * Last value given to setPc; processAuthStart falls back to it when the start message carries
     * no pc.
     */
    private static BigInteger pc;
    /**
     * Null until startXyzAuthentication builds it, so switchToPermToken and isPermTokenValid
     * return early without it.
     */
    private AuthenticationProtocol protocol;
    /**
     * Handed to the protocol and to each decoded message; getListener exposes it only when the
     * server bridge is enabled.
     */
    private final AuthListener listener = new AuthenticationCallback(this);
    private final AuthContext loginContext;
    /**
     * Together with ctciOverride this can make startAuthentication queue its task on the channel
     * instead of running it inline.
     */
    private static boolean permTokenOverride;
    private static boolean ctciOverride;

    public static BigInteger getPc() {
        return pc;
    }

    public static boolean isLongPwdAllowed() {
        return longPwdAllowed;
    }

    /**
     * False when there is no login context, so status updates are skipped rather than failing.
     */
    private boolean isAuthInProgress() {
        return loginContext != null && loginContext.isAuthInProgress();
    }

    private AuthMessenger getMessenger() {
        return loginContext.getMessenger();
    }

    private UserCredentials getLoginParams() {
        return loginContext.getLoginParams();
    }

    public AuthenticationHandler(AuthContext loginContext, AuthenticationType authenticationType) {
        super(authenticationType);
        this.loginContext = loginContext;
    }

    public AuthListener getListener() {
        return ServerBridgeLocator.getBridge().isEnabled() ? listener : null;
    }


    public static void setCtciOverride(boolean val) {
        ctciOverride = val;
    }

    public static void setPermTokenOverride(boolean val) {
        permTokenOverride = val;
    }

    /**
     * With the bridge enabled the bridge's account id replaces any local token; otherwise only the
     * regular slot is read, never the CTCI one, and null means no token.
     */
    public static BigInteger getSessionId() {
        return ServerBridgeLocator.getBridge().isEnabled() ?
                ServerBridgeLocator.getBridge().getAccountId() :
                (sessionToken == null ? null : sessionToken.getToken());
    }



    /**
     * Builds a new SOFT LoginState from the bridge account id on each call, so callers do not
     * share one instance with the bridge.
     */
    public static LoginState getSessionToken() {
        if (!ServerBridgeLocator.getBridge().isEnabled()) {
            return sessionToken;
        }
        BigInteger token = ServerBridgeLocator.getBridge().getAccountId();
        return token != null ? new LoginState(token, TokenType.SOFT) : null;
    }

    /**
     * newToken must be non-null because its toString is logged; clearing is done through
     * clearSessionTokens instead.
     */
    public static void setNonCtciSessionToken(LoginState newToken) {
        sessionToken = newToken;
        logger.info("ccp session token non-CTCI is set as {}", newToken.toString());
    }

    public static void clearSessionTokens() {
        sessionToken = null;
        ctciSessionToken = null;
        logger.info("ccp session tokens are cleared");
    }

    public BigInteger getTokenValue() {
        return (getAuthenticationType() == AuthenticationType.IBG_CTCI) ?
                (ctciSessionToken == null ? null : ctciSessionToken.getToken()) :
                (sessionToken == null ? null : sessionToken.getToken());
    }

    private LoginState getActiveToken() {
        return (getAuthenticationType() == AuthenticationType.IBG_CTCI) ?
                ctciSessionToken : sessionToken;
    }

    /**
     * With the bridge enabled only the bridge account id changes and the static slots stay as they
     * were; a null token clears it. Otherwise a CTCI handler writes the CTCI slot and any other
     * type writes the regular slot.
     */
    public void setSessionToken(LoginState newToken) {
        if (ServerBridgeLocator.getBridge().isEnabled()) {
            ServerBridgeLocator.getBridge().setAccountId(
                    newToken == null ? null : newToken.getToken()
            );
            return;
        }
        logger.info("setting session token in AuthenticationHandler: authenticationType={} hashCode={} new={} old={} ctciOld={}",
                getAuthenticationType(), System.identityHashCode(this), newToken, sessionToken, ctciSessionToken);
        if (getAuthenticationType() == AuthenticationType.IBG_CTCI) {
            ctciSessionToken = newToken;
            return;
        }
        sessionToken = newToken;
        logger.info("ccp session token non-CTCI is set as {} ", newToken == null ? "Empty" : newToken.toString());
    }

    /**
     * Promotes the protocol's permanent token only when the protocol is active, authenticated and
     * holds one; going through setSessionToken keeps the bridge and type routing.
     */
    public void switchToPermToken() {
        if (protocol == null) {
            logger.warn("Changing to PERM_TOKEN in AuthenticationHandler failed since protocol is NULL");
            return;
        }
        if (protocol.getActive()
                && protocol.getAuthenticated()
                && protocol.hasPermToken()) {
            logger.info("Changing to PERM_TOKEN in AuthenticationHandler");
            this.setSessionToken(protocol.getPermToken());
        }
    }

    /**
     * Warns only when both the old and new values are non-null and differ; null is always accepted
     * and clears the shared value.
     */
    public void setPc(BigInteger value) {
        if (value != null && pc != null && !value.equals(pc)) {
            logger.warn("PC is being changed unexpectedly from [{}] to [{}]", pc, value);
        }
        pc = value;
    }

    /**
     * The parser is read in order: protocol version first, then auth parameters, then pc, then the
     * applied parameters, so these steps cannot be reordered. messageId must parse as an int or a
     * NumberFormatException escapes.
     */
    public void processAuthStart(int reqId, String messageId, String data, AuthChannel channel) {
        ParamParser parser = new ParamParser(data, paramSeparator);

        // Cleared first so that a start message without a version token selects the legacy path
        // rather than keeping a value from an earlier run.
        protocolVersion = 0;
        int version = Integer.parseInt(messageId);

        if (parser.hasMoreTokens()) {
            protocolVersion = Integer.parseInt(parser.nextToken());
        }
        logger.info("Received NS_AUTH_START: {}", protocolVersion);

        if (protocolVersion == 0) {
            sendAuthRequest(reqId);
            return;
        }

        AuthParams ap = parseAuthParams(version, parser);

        // A failed check returns at once, leaving longPwdAllowed, pc and authentication untouched.
        if (checkAuthParams(this.getMessenger(), reqId, version, parser, ap)) {
            boolean isLongPwdAllowed = ap.getAllowLongPwd();

            if (this.getAuthenticationType() == AuthenticationType.IBG_CTCI) {
                longPwdAllowed = isLongPwdAllowed;
                logger.info("CTCI long pwd allowed: {}", isLongPwdAllowed);
            } else {
                longPwdAllowed = isLongPwdAllowed;
                logger.info("Long pwd allowed: {}", isLongPwdAllowed);
            }
        } else return;

        BigInteger pcValue = parsePc(version, parser);


        // The stored pc fills in only when the message gives none; the static pc itself is not
        // updated here.
        if (pcValue == null) {
            pcValue = pc;
        }

        applyAuthParams(version, parser, ap, this.getMessenger());


        // When the server names a demo user, credentials are rebuilt with that name but keep the
        // previous password, login token and server URL; the account becomes the previous account,
        // or the previous user name when the account is empty. Example: user "user1" with an empty
        // account and demo user "demo1" gives user "demo1" with account "user1". In this branch
        // serverInfo is not passed on.
        if (AppLog.isNotEmpty(ap.getDemoUser())) {
            UserCredentials prevLoginParams = getLoginParams();
            UserCredentials loginParams = new UserCredentials(ap.getDemoUser(), prevLoginParams.getPassword(), prevLoginParams.getLoginToken(), prevLoginParams.getServerUrl()
            );

            if (StringUtils.isEmpty(prevLoginParams.getAccount())) {
                loginParams.setAccount(prevLoginParams.getUserName());
            } else {
                loginParams.setAccount(prevLoginParams.getAccount());
            }
            logger.debug("modDemoUser: In AuthenticationHandler.processProtocolParams(): CCP sent demoUser {} for originalUser {}, beeDemoType={}",
                    ap.getDemoUser(), loginParams.getAccount(), prevLoginParams.getServerUrl() == null ? "NULL" : prevLoginParams.getServerUrl().getName());

            // Copies into the context's existing credentials, so later getLoginParams calls see
            // the demo values.
            getLoginParams().copyAsDemo(loginParams);


            DemoLoginForm context = SwingUtil.findFrame(DemoLoginForm.class);


            // Refreshes only when an open demo login form is found.
            if (context != null) context.refresh();

            beginAuthentication(reqId, version, ap, pcValue, channel, this.loginContext.getTokenType());
            return;
        }

        // Server info is forwarded only when non-empty.
        if (AppLog.isNotEmpty(ap.getServerInfo())) {
            getMessenger().setServerInfo(ap.getServerInfo());
        }

        beginAuthentication(reqId, version, ap, pcValue, channel, this.loginContext.getTokenType());
    }




    /**
     * Versions other than 0 and 1 are logged and the packet is dropped; exceptions from either
     * path reach the caller.
     */
    public final void handleMessage(int msgId, byte[] packet, int packetSize) throws Exception {
        try {
            if (protocolVersion == 0) {
                processAuthPacket(msgId, packet, packetSize);
                return;
            }
            if (protocolVersion == 1) {
                processXyzMessage(msgId, packet, packetSize);
            } else {
                logger.warn("Unexpected protocol: {}", protocolVersion);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * ctciFromParams is 0 for PWD token types; otherwise it is 0 when flags are non-zero and 1
     * when flags are 0 and mode is non-zero. Example: token type not PWD, flags 0, mode 2 gives 1.
     * The task is queued on the channel only when an override is active, the type is not CTCI,
     * this is neither a reauthentication nor a silent login, and the channel is not direct;
     * otherwise it runs on the calling thread.
     */
    @Override
    protected void startAuthentication(final int msgId, final int version, final AuthParams authParams,
                     final BigInteger pc, final AuthChannel channel) {
        Runnable authTask = new StartAuthTask(this, msgId, version, authParams, pc, channel);

        int ctciFromParams = loginContext.getTokenType() != TokenType.PWD ?

                authParams.getFlags() != 0 ?
                        0 : authParams.getMode() != 0 ?
                        1 : 0 : 0;


        boolean isCtciOverride = ctciFromParams != 0
                || ctciOverride;

        boolean overrideActive = isCtciOverride
                || permTokenOverride;

        boolean needSendToSingleThreadExecutor = overrideActive
                && getAuthenticationType() != AuthenticationType.IBG_CTCI
                && !loginContext.isReauthentication()
                && !loginContext.isSilentLogin()
                && !channel.isDirect();

        if (!needSendToSingleThreadExecutor) {
            authTask.run();
            return;
        }
        getMessenger().runOnChannel(authTask, channel);
    }

    /**
     * Each call replaces any earlier protocol object. For token authentication the last-used
     * authenticator is kept only if the advertised list contains an equal entry, in which case the
     * list's own element is taken; otherwise NONE is chosen and written back through selectType.
     * Without token authentication the parameters' preselected type is used. Any exception is
     * logged and reported instead of thrown.
     */
    private void startXyzAuthentication(int reqId, int version, AuthParams params,
                   BigInteger pc, AuthChannel channel) {
        try {

            protocol = new AuthenticationProtocol(getLoginParams(),
                    false, isAuthInProgress());
            protocol.setProtocolVersion(version);
            protocol.setPc(pc);
            protocol.setSessionToken(getActiveToken());
            protocol.setTokenState(params.getMode());
            protocol.setOptions(params.getOptions());

            TokenProtocolVersion selectedVersion = null;
            List advertisedVersions = params.getTypes();
            protocol.setAuthTypes(advertisedVersions);

            if (protocol.shouldUseTokenAuth()) {
                TokenProtocolVersion usedVersion = getLoginParams().getAuthenticator();

                if (usedVersion != null) {
                    int eVersion = advertisedVersions.indexOf(usedVersion);

                    if (eVersion >= 0) {
                        selectedVersion = (TokenProtocolVersion) advertisedVersions.get(eVersion);
                        logger.info("AuthenticationHandler.startXYZAuthentication with last used '{}'", usedVersion);
                    } else {
                        logger.info("AuthenticationHandler.startXYZAuthentication: last used '{}' is missing in '{}'", usedVersion, advertisedVersions);
                        selectedVersion = TokenProtocolVersion.NONE;
                    }
                } else {
                    selectedVersion = TokenProtocolVersion.NONE;
                }
                params.selectType(selectedVersion);
            } else {
                selectedVersion = params.getSelectedType();
            }


            // Major, minor and suffix of the chosen type become stage, sub-type and account name,
            // which isPermTokenValid later compares.
            protocol.setStage(selectedVersion.getMajor());
            protocol.setTokenSubType(selectedVersion.getMinor());
            protocol.setAccountName(selectedVersion.getSuffix());
            protocol.setSoftTokenState(params.getFlags());

            protocol.startAuthentication(reqId, listener, channel, getMessenger());

            // Set after the protocol has started, so startAuthentication itself sees whatever
            // long-password setting the new protocol had before.
            protocol.setLongPwdAllowed(params.getAllowLongPwd());

        } catch (Exception e) {
            logger.catching(e);
            reportError(reqId, "Failed to send AUTH_QUERY - " + e);
        }
    }


    /**
     * Legacy path: sends only the user name, framed with class id 1690; the server's reply arrives
     * through processAuthPacket.
     */
    private void sendAuthRequest(int reqId) {
        try {
            PasswordPacket pwdPacket = new PasswordPacket(getLoginParams().getUserName());
            byte[] packet = new ByteFrame(AUTH_START_PACKET, pwdPacket.toBytes()).toBytes();
            sendPacket(packet);

        } catch (Exception e) {
            reportError(reqId, "Failed to send AuthenticationRequest - " + e);
        }
    }

    /**
     * The class id is the 4 bytes right after the header, so the packet must hold at least
     * headerLength plus 4 bytes.
     */
    private void processAuthPacket(int reqId, byte[] packet, int packetSize) {

        byte[] classIdData = new byte[4];

        for (int i = 0; i < 4; i++) {
            classIdData[i] = packet[headerLength + i];
        }
        int classId = ByteFrame.bytesToInt(classIdData);
        switch (classId) {
            case AUTH_RES_PACKET:
                logger.info("Received AUTH_RES");
                if (isAuthInProgress()) {
                    AuthConfig.updateStatus("Received AUTH_RES", "CCP", true);
                }
                ResponseFrame responseFrame = new ResponseFrame();

                responseFrame.parseFrame(packetSize, packet, headerLength);
                // The parsed flag decides between completing the login and refusing it with the
                // frame's status.
                if (responseFrame.isFlagSet()) {
                    loginContext.onAuthenticationCompleted();
                } else {
                    loginContext.onRefused(reqId, responseFrame.status);
                }
                break;

            case AUTH_CHALLENGE_PACKET:
                logger.info("Received AUTH_CHALLENGE_PACKET");
                if (isAuthInProgress()) {
                    AuthConfig.updateStatus("Received AUTH_CHALLENGE_PACKET", "CCP", true);
                }
                DataFrame challengeFrame = new DataFrame();

                // An unparsable challenge is reported and no answer is sent.
                if (challengeFrame.parseFrame(packetSize, packet, headerLength)) {
                    sendChallengeAnswer(reqId, challengeFrame);
                } else {
                    reportError(reqId, "Parsit() failed");
                }
                break;

            default:
                reportError(reqId, "Received unknown class id " + classId);
                break;
        }
    }

    /**
     * The answer is the MD5 of the password bytes XORed with the first 16 challenge bytes, hashed
     * with MD5 again and sent with the challenge's sequence number. A challenge shorter than 16
     * bytes throws inside the try and ends as a reported error.
     */
    private void sendChallengeAnswer(int reqId, DataFrame challengeFrame) {
        try {
            byte[] challenge = challengeFrame.getPayload();

            MessageDigest digest = MessageDigest.getInstance("MD5");

            // String.getBytes without arguments uses the platform default charset.
            byte[] passwordHash = digest.digest(getLoginParams().getPassword().getBytes());

            byte[] result = new byte[16];

            for (int i = 0; i < 16; i++) {
                result[i] = (byte) (challenge[i] ^ passwordHash[i]);
            }

            byte[] finalResult = digest.digest(result);

            BytesPacket responsePacket = new BytesPacket(finalResult,
                    challengeFrame.getSequence());

            byte[] responseFrame = new ByteFrame(AUTH_RESPONSE_PACKET, responsePacket.toBytes()).toBytes();
            sendPacket(responseFrame);
        } catch (Exception e) {
            reportError(reqId, "Failed to send challenge answer - " + e);
        }
    }

    /**
     * Copies everything after the header; a null decode logs the body as hex and throws, which
     * handleMessage passes on to its caller.
     */
    private void processXyzMessage(int id, byte[] data, int dataSize) throws Exception {
        byte[] packet = new byte[dataSize - headerLength];

        for (int i = 0, j = headerLength; i < packet.length; ) {
            packet[i] = data[j];
            i++;
            j++;
        }

        AuthMessage message = xyzDecoder.parse(packet);

        logger.info("processXYZMessage: {}, protocol version: {}",
                (message == null ? "n/a" : message.getType()),
                (protocol == null ? "n/a" : "" + protocol.getProtocolVersion()));

        if (message != null) {
            if (isAuthInProgress()) {
                AuthConfig.updateStatus("processXYZMessage:" + message.describe(), "CCP", true);
            }
            // Each decoded message carries out its own step with the handler's protocol, listener,
            // session and messenger.
            message.handle(id, this.protocol, this.listener, loginContext.getSession(),
                    this.loginContext.getMessenger());
        } else {
            logger.error("Unable to decode XYZ message:\n{}", PasswordCipher.bytesToHex(packet));
            throw new Exception("Unable to decode XYZ message, aborting authentication.");
        }
    }

    @Override
    protected void reportError(int reqId, String text, Exception ex) {
        StringBuilder resultText = new StringBuilder().append(text);

        // Appends " - " and the exception only when one is given.
        if (ex == null) resultText.append("");
        else resultText.append(" - " + ex);

        String result = resultText.toString();

        getMessenger().reportError(reqId, result);
    }

    /**
     * Send failures are logged and reported to the messenger, not thrown to the caller.
     */
    private void sendXyzMessage(int id, AuthMessage message) {
        logger.info("sendXYZMessage: {}", message.getType());
        if (isAuthInProgress()) {
            AuthConfig.updateStatus("sendXYZMessage:" + message.describe(), "CCP", true);
        }
        try {
            sendPacket(message.toBytes());
        } catch (Exception e) {
            logger.catching(e);
            reportError(id, "Failed to send XYZ message - " + e);
        }
    }

    /**
     * Every outgoing packet, legacy or message-based, is framed by wrapPacket first.
     */
    private void sendPacket(byte[] packet) throws Exception {
        packet = wrapPacket(packet);
        loginContext.send(packet);
    }

    // Prefixes the body with the "#%#%" marker and its 4-byte length.
    public static byte[] wrapPacket(byte[] body) {

        // Layout: marker at bytes 0 to 3, body length at 4 to 7, body from headerLength; bytes
        // between 8 and headerLength stay zero. Example with headerLength 8: a 10-byte body gives
        // 18 bytes with 10 encoded at offsets 4 to 7.
        int len = body.length;

        byte[] result = new byte[headerLength + len];

        byte[] guid = "#%#%".getBytes();

        for (int i = 0; i < guid.length; ) {
            result[i] = guid[i];
            i++;
        }

        byte[] length = ByteFrame.intToBytes(len);

        for (int i = 0; i < 4; ) {
            result[guid.length + i] = length[i];
            i++;
        }

        for (int i = 0; i < len; ) {
            result[headerLength + i] = body[i];
            i++;
        }

        return result;
    }

    /**
     * True only when stage and sub-type equal the major and minor of V5_2_A and the account name
     * equals the suffix of V5_2_A or V5_2_I; false before any protocol exists.
     */
    public boolean isPermTokenValid() {
        if (protocol == null) {
            return false;
        }

        int algorithm = protocol.getStage();

        int version = protocol.getTokenSubType();
        String secretKey = protocol.getAccountName();

        return algorithm == TokenProtocolVersion.V5_2_A.getMajor()
                && version == TokenProtocolVersion.V5_2_A.getMinor()
                && (StringUtils.isEqual(secretKey, TokenProtocolVersion.V5_2_A.getSuffix())
                || StringUtils.isEqual(secretKey, TokenProtocolVersion.V5_2_I.getSuffix()));
    }

    /**
     * Static accessors give other classes in the package, such as the task and callback built with
     * this handler, access to private members.
     */
    static void accessSendXyzMessage(AuthenticationHandler handler, int id, AuthMessage message) {
        handler.sendXyzMessage(id, message);
    }

    static AuthMessenger accessMessenger(AuthenticationHandler handler) {
        return handler.getMessenger();
    }

    static AuthenticationProtocol accessProtocol(AuthenticationHandler handler) {
        return handler.protocol;
    }

    static Logger accessLogger() {
        return logger;
    }

    static AuthContext accessLoginContext(AuthenticationHandler handler) {
        return handler.loginContext;
    }

    static UserCredentials accessLoginParams(AuthenticationHandler handler) {
        return handler.getLoginParams();
    }

    static AuthListener accessListener(AuthenticationHandler handler) {
        return handler.listener;
    }

    static void accessStartXyzAuthentication(AuthenticationHandler handler, int reqId, int version, AuthParams params,
                                             BigInteger pc, AuthChannel channel) {
        handler.startXyzAuthentication(reqId, version, params, pc, channel);
    }

    /**
     * Which log-in an authentication handler serves: the regular one or the CTCI one.
     */
    public enum AuthenticationType {
        DEFAULT,
        /**
         * Selects the CTCI token slot and always runs the start task inline in
         * startAuthentication.
         */
        IBG_CTCI
    }
}
