package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.ByteUtils;
import obtator.iserver.IServerRegistry;
import obtator.jclient.ApplicationContext;
import obtator.jclient.login.LoginParams;
import obtator.jtscomponents.SwingUtil;
import obtator.jutils.AppLog;
import obtator.jutils.ParamParser;
import obtator.jutils.StringUtils;

public class AuthenticationHandler extends AuthenticationHandlerBase {
    private static final Logger logger = LogManager.getLogger(AuthenticationHandler.class);
    private static final int AUTH_START_PACKET = 1690;
    public static final int AUTH_CHALLENGE_PACKET = 1691;
    public static final int AUTH_RESPONSE_PACKET = 1692;
    public static final int AUTH_RES_PACKET = 1693;

    private MessageDecoder xyzDecoder = new MessageDecoder();
    private int protocolVersion;
    private static LoginState ctciSessionToken;
    private static LoginState sessionToken;
    private static boolean longPwdAllowed;
    private static BigInteger pc;
    private AuthenticationProtocol protocol;
    private final AuthListener listener = new AuthenticationCallback(this);
    private final AuthContext loginContext;
    private static boolean permTokenOverride;
    private static boolean ctciOverride;

    public static BigInteger getPc() {
        return pc;
    }

    public static boolean isLongPwdAllowed() {
        return longPwdAllowed;
    }

    private boolean isAuthInProgress() {
        return loginContext != null && loginContext.isAuthInProgress();
    }

    private AuthMessenger getMessenger() {
        return loginContext.getMessenger();
    }

    private LoginParams getLoginParams() {
        return loginContext.getLoginParams();
    }

    public AuthenticationHandler(AuthContext loginContext, AuthenticationHandler$AuthenticationType authenticationType) {
        super(authenticationType);
        this.loginContext = loginContext;
    }

    public AuthListener getListener() {
        return IServerRegistry.get().isEnabled() ? listener : null;
    }


    public static void setCtciOverride(boolean val) {
        ctciOverride = val;
    }

    public static void setPermTokenOverride(boolean val) {
        permTokenOverride = val;
    }

    public static BigInteger getSessionId() {
        return IServerRegistry.get().isEnabled() ?
                IServerRegistry.get().getSessionToken() :
                (sessionToken == null ? null : sessionToken.getToken());
    }



    public static LoginState getSessionToken() {
        if (!IServerRegistry.get().isEnabled()) {
            return sessionToken;
        }
        BigInteger token = IServerRegistry.get().getSessionToken();
        return token != null ? new LoginState(token, TokenType.SOFT) : null;
    }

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
        return (getAuthenticationType() == AuthenticationHandler$AuthenticationType.IBG_CTCI) ?
                (ctciSessionToken == null ? null : ctciSessionToken.getToken()) :
                (sessionToken == null ? null : sessionToken.getToken());
    }

    private LoginState getActiveToken() {
        return (getAuthenticationType() == AuthenticationHandler$AuthenticationType.IBG_CTCI) ?
                ctciSessionToken : sessionToken;
    }

    public void setSessionToken(LoginState newToken) {
        if (IServerRegistry.get().isEnabled()) {
            IServerRegistry.get().setSessionToken(
                    newToken == null ? null : newToken.getToken()
            );
            return;
        }
        logger.info("setting session token in AuthenticationHandler: authenticationType={} hashCode={} new={} old={} ctciOld={}",
                getAuthenticationType(), System.identityHashCode(this), newToken, sessionToken, ctciSessionToken);
        if (getAuthenticationType() == AuthenticationHandler$AuthenticationType.IBG_CTCI) {
            ctciSessionToken = newToken;
            return;
        }
        sessionToken = newToken;
        logger.info("ccp session token non-CTCI is set as {} ", newToken == null ? "Empty" : newToken.toString());
    }

    public void switchToPermToken() {
        if (protocol == null) {
            logger.warn("Changing to PERM_TOKEN in AuthenticationHandler failed since protocol is NULL");
            return;
        }
        if (protocol.isActive()
                && protocol.isAuthenticated()
                && protocol.hasPermToken()) {
            logger.info("Changing to PERM_TOKEN in AuthenticationHandler");
            this.setSessionToken(protocol.getPermToken());
        }
    }

    public void setPc(BigInteger value) {
        if (value != null && pc != null && !value.equals(pc)) {
            logger.warn("PC is being changed unexpectedly from [{}] to [{}]", pc, value);
        }
        pc = value;
    }

    public void processAuthStart(int reqId, String messageId, String data, AuthChannel channel) {
        ParamParser parser = new ParamParser(data, paramSeparator);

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

        if (checkAuthParams(this.getMessenger(), reqId, version, parser, ap)) {
            boolean isLongPwdAllowed = ap.isLongPwdAllowed();

            if (this.getAuthenticationType() == AuthenticationHandler$AuthenticationType.IBG_CTCI) {
                longPwdAllowed = isLongPwdAllowed;
                logger.info("CTCI long pwd allowed: {}", isLongPwdAllowed);
            } else {
                longPwdAllowed = isLongPwdAllowed;
                logger.info("Long pwd allowed: {}", isLongPwdAllowed);
            }
        } else return;

        BigInteger pcValue = parsePc(version, parser);


        if (pcValue == null) {
            pcValue = pc;
        }

        applyAuthParams(version, parser, ap, this.getMessenger());


        if (AppLog.isNotEmpty(ap.getDemoUser())) {
            LoginParams prevLoginParams = getLoginParams();
            LoginParams loginParams = new LoginParams(ap.getDemoUser(), prevLoginParams.getAccountType(), prevLoginParams.getHost(), prevLoginParams.getDemoType()
            );

            if (StringUtils.isEmpty(prevLoginParams.getOriginalUser())) {
                loginParams.setOriginalUser(prevLoginParams.getUserName());
            } else {
                loginParams.setOriginalUser(prevLoginParams.getOriginalUser());
            }
            logger.debug("modDemoUser: In AuthenticationHandler.processProtocolParams(): CCP sent demoUser {} for originalUser {}, beeDemoType={}",
                    ap.getDemoUser(), loginParams.getOriginalUser(), prevLoginParams.getDemoType() == null ? "NULL" : prevLoginParams.getDemoType().getName());

            getLoginParams().setDemoLoginParams(loginParams);


            ApplicationContext context = SwingUtil.lookup(ApplicationContext.class);


            if (context != null) context.refresh();

            beginAuthentication(reqId, version, ap, pcValue, channel, this.loginContext.getTokenType());
            return;
        }

        if (AppLog.isNotEmpty(ap.getServerInfo())) {
            getMessenger().setServerInfo(ap.getServerInfo());
        }

        beginAuthentication(reqId, version, ap, pcValue, channel, this.loginContext.getTokenType());
    }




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

    @Override
    protected void startAuthentication(final int msgId, final int version, final AuthParams authParams,
                     final BigInteger pc, final AuthChannel channel) {
        Runnable authTask = new StartAuthTask(this, msgId, version, authParams, pc, channel);

        int flag1 = loginContext.getTokenType() != TokenType.PWD ?

                authParams.getFlags() != 0 ?
                        0 : authParams.getMode() != 0 ?
                        1 : 0 : 0;


        boolean isCtciOverride = flag1 != 0
                || ctciOverride;

        boolean flag3 = isCtciOverride
                || permTokenOverride;

        boolean needSendToSingleThreadExecutor = flag3
                && getAuthenticationType() != AuthenticationHandler$AuthenticationType.IBG_CTCI
                && !loginContext.isReauthentication()
                && !loginContext.isSilentLogin()
                && !channel.isDirect();

        if (!needSendToSingleThreadExecutor) {
            authTask.run();
            return;
        }
        getMessenger().execute(authTask, channel);
    }

    private void startXyzAuthentication(int reqId, int version, AuthParams params,
                   BigInteger pc, AuthChannel channel) {
        try {

            protocol = new AuthenticationProtocol(getLoginParams(),
                    false, isAuthInProgress());
            protocol.setVersion(version);
            protocol.setPc(pc);
            protocol.setSessionToken(getActiveToken());
            protocol.setMode(params.getMode());
            protocol.setOptions(params.getOptions());

            TokenProtocolVersion flag1 = null;
            List advertisedVersions = params.getAdvertisedVersions();
            protocol.setAdvertisedVersions(advertisedVersions);

            if (protocol.isTokenAuthentication()) {
                TokenProtocolVersion usedVersion = getLoginParams().getLastTokenVersion();

                if (usedVersion != null) {
                    int eVersion = advertisedVersions.indexOf(usedVersion);

                    if (eVersion >= 0) {
                        flag1 = (TokenProtocolVersion) advertisedVersions.get(eVersion);
                        logger.info("AuthenticationHandler.startXYZAuthentication with last used '{}'", usedVersion);
                    } else {
                        logger.info("AuthenticationHandler.startXYZAuthentication: last used '{}' is missing in '{}'", usedVersion, advertisedVersions);
                        flag1 = TokenProtocolVersion.NONE;
                    }
                } else {
                    flag1 = TokenProtocolVersion.NONE;
                }
                params.setTokenVersion(flag1);
            } else {
                flag1 = params.getTokenVersion();
            }


            protocol.setAlgorithm(flag1.getAlgorithm());
            protocol.setProtocolVersion(flag1.getVersion());
            protocol.setSecretKey(flag1.getSecretKey());
            protocol.setFlags(params.getFlags());

            protocol.start(reqId, listener, channel, getMessenger());

            protocol.setLongPwdAllowed(params.isLongPwdAllowed());

        } catch (Exception e) {
            logger.catching(e);
            reportError(reqId, "Failed to send AUTH_QUERY - " + e);
        }
    }


    private void sendAuthRequest(int reqId) {
        try {
            PasswordPacket pwdPacket = new PasswordPacket(getLoginParams().getCredentials());
            byte[] packet = new ByteFrame(AUTH_START_PACKET, pwdPacket.toBytes()).toBytes();
            sendPacket(packet);

        } catch (Exception e) {
            reportError(reqId, "Failed to send AuthenticationRequest - " + e);
        }
    }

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
                    AuthLog.log("Received AUTH_RES", "CCP", true);
                }
                ResponseFrame responseFrame = new ResponseFrame();

                responseFrame.parse(packetSize, packet, headerLength);
                if (responseFrame.isSuccess()) {
                    loginContext.onAuthenticationCompleted();
                } else {
                    getMessenger().onAuthenticationFailed(reqId);
                }
                break;

            case AUTH_CHALLENGE_PACKET:
                logger.info("Received AUTH_CHALLENGE_PACKET");
                if (isAuthInProgress()) {
                    AuthLog.log("Received AUTH_CHALLENGE_PACKET", "CCP", true);
                }
                DataFrame challengeFrame = new DataFrame();

                if (challengeFrame.parse(packetSize, packet, headerLength)) {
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

    private void sendChallengeAnswer(int reqId, DataFrame challengeFrame) {
        try {
            byte[] challenge = challengeFrame.getChallenge();

            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] passwordHash = digest.digest(getLoginParams().getPassword(
                    protocol.getPasswordMode()).getBytes());

            byte[] result = new byte[16];

            for (int i = 0; i < 16; i++) {
                result[i] = (byte) (challenge[i] ^ passwordHash[i]);
            }

            byte[] finalResult = digest.digest(result);

            BytesPacket responsePacket = new BytesPacket(finalResult,
                    challengeFrame.getSessionId());

            byte[] responseFrame = new ByteFrame(AUTH_RESPONSE_PACKET, responsePacket.toBytes()).toBytes();
            sendPacket(responseFrame);
        } catch (Exception e) {
            reportError(reqId, "Failed to send challenge answer - " + e);
        }
    }

    private void processXyzMessage(int id, byte[] data, int dataSize) throws Exception {
        byte[] packet = new byte[dataSize - headerLength];

        for (int i = 0, j = headerLength; i < packet.length; ) {
            packet[i] = data[j];
            i++;
            j++;
        }

        AuthMessage message = xyzDecoder.decode(packet);

        logger.info("processXYZMessage: {}, protocol version: {}",
                (message == null ? "n/a" : message.getType()),
                (protocol == null ? "n/a" : "" + protocol.getVersion()));

        if (message != null) {
            if (isAuthInProgress()) {
                AuthLog.log("processXYZMessage:" + message.getName(), "CCP", true);
            }
            message.process(id, this.protocol, this.listener, loginContext.getSession(),
                    this.loginContext.getMessenger());
        } else {
            logger.error("Unable to decode XYZ message:\n{}", ByteUtils.toHex(packet));
            throw new Exception("Unable to decode XYZ message, aborting authentication.");
        }
    }

    @Override
    protected void reportError(int reqId, String text, Exception ex) {
        StringBuilder resultText = new StringBuilder().append(text);

        if (ex == null) resultText.append("");
        else resultText.append(" - " + ex);

        String result = resultText.toString();

        getMessenger().reportError(reqId, result);
    }

    private void sendXyzMessage(int id, AuthMessage message) {
        logger.info("sendXYZMessage: {}", message.getType());
        if (isAuthInProgress()) {
            AuthLog.log("sendXYZMessage:" + message.getName(), "CCP", true);
        }
        try {
            sendPacket(message.toBytes());
        } catch (Exception e) {
            logger.catching(e);
            reportError(id, "Failed to send XYZ message - " + e);
        }
    }

    private void sendPacket(byte[] packet) throws Exception {
        packet = wrapPacket(packet);
        loginContext.send(packet);
    }

    // Prefixes the body with the "#%#%" marker and its 4-byte length.
    public static byte[] wrapPacket(byte[] body) {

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

    public boolean isPermTokenValid() {
        if (protocol == null) {
            return false;
        }

        int algorithm = protocol.getAlgorithm();

        int version = protocol.getProtocolVersion();
        String secretKey = protocol.getSecretKey();

        return algorithm == TokenProtocolVersion.V5_2_A.getAlgorithm()
                && version == TokenProtocolVersion.V5_2_A.getVersion()
                && (StringUtils.isEqual(secretKey, TokenProtocolVersion.V5_2_A.getSecretKey())
                || StringUtils.isEqual(secretKey, TokenProtocolVersion.V5_2_I.getSecretKey()));
    }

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

    static LoginParams accessLoginParams(AuthenticationHandler handler) {
        return handler.getLoginParams();
    }

    static AuthListener accessListener(AuthenticationHandler handler) {
        return handler.listener;
    }

    static void accessStartXyzAuthentication(AuthenticationHandler handler, int reqId, int version, AuthParams params,
                                             BigInteger pc, AuthChannel channel) {
        handler.startXyzAuthentication(reqId, version, params, pc, channel);
    }
}
