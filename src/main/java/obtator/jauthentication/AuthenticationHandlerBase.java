package obtator.jauthentication;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.ParamParser;

/**
 * Reads the fields of NS_AUTH_START after the protocol version. For the binary-message protocol
 * they are: flags; mode; options; the offered token versions ("5.2a,3.0"); the long-password flag
 * (1 allowed); pc in hex; the demo user; the server info. Empty fields keep their defaults.
 */
public abstract class AuthenticationHandlerBase {

    private static final Logger logger = LogManager.getLogger(AuthenticationHandlerBase.class);

    /** "#%#%" and the 4-byte length in front of each frame. */
    protected static final int headerLength = AuthConfig.HEADER_LENGTH;

    protected static final String paramSeparator = NsUtils.DELIMITER;

    private final AuthenticationHandler.AuthenticationType authenticationType;

    protected AuthenticationHandlerBase(AuthenticationHandler.AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public AuthenticationHandler.AuthenticationType getAuthenticationType() {
        return this.authenticationType;
    }

    static Logger getLogger() {
        return logger;
    }

    /** An integer field; empty or missing counts as 0. */
    static int parseInt(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    protected AuthParams parseAuthParams(int version, ParamParser parser) {
        int flags = parseInt(parser.nextToken());
        int mode = parseInt(parser.nextToken());
        int options = parseInt(parser.nextToken());
        List<TokenProtocolVersion> tokens = new ArrayList<>();
        String offered = parser.nextToken();
        if (offered != null && !offered.isEmpty()) {
            for (String token : offered.split(",")) {
                tokens.add(TokenProtocolVersion.parse(token.trim()));
            }
        }
        AuthParams params = new AuthParams(tokens);
        params.setFlags(flags);
        params.setMode(mode);
        params.setOptions(options);
        params.setAllowLongPwd(parseInt(parser.nextToken()) == 1);
        logger.info("NS_AUTH_START version {}: {}", version, params);
        return params;
    }

    /** The server must offer at least one way to authenticate; else the error is reported. */
    protected boolean checkAuthParams(AuthMessenger messenger, int reqId, int version, ParamParser parser,
            AuthParams params) {
        if (params.getTypes().isEmpty()) {
            reportError(reqId, "NS_AUTH_START offers no authentication type");
            return false;
        }
        return true;
    }

    protected BigInteger parsePc(int version, ParamParser parser) {
        String value = parser.nextToken();
        return value == null || value.isEmpty() ? null : new BigInteger(value, 16);
    }

    protected void applyAuthParams(int version, ParamParser parser, AuthParams params, AuthMessenger messenger) {
        params.setDemoUser(parser.nextToken());
        params.setServerInfo(parser.nextToken());
    }

    protected void beginAuthentication(int reqId, int version, AuthParams params, BigInteger pc, AuthChannel channel,
            TokenType tokenType) {
        logger.info("Starting authentication {} [version={}, tokenType={}]", reqId, version, tokenType);
        startAuthentication(reqId, version, params, pc, channel);
    }

    protected abstract void startAuthentication(int msgId, int version, AuthParams authParams, BigInteger pc,
            AuthChannel channel);

    protected abstract void reportError(int reqId, String text, Exception ex);

    protected void reportError(int reqId, String text) {
        reportError(reqId, text, null);
    }
}
