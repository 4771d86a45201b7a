package obtator.jauthentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginParamsFactory;

/**
 * Utility class to convert between tokens types.
 */
public class TokenConverter {
    
    private static final Logger LOG = LogManager.getLogger(TokenConverter.class);
    
    private TokenConverter() {
        // Stopping external objects from instantiating this class
    }
    
    /**
     * Given a Soft Token creates a Restricted Soft Token from it.
     * 
     * @param stToken A {@link LoginState} of type {@link TokenType#SOFT} 
     * @throws NullPointerException if stToken null
     * @return A {@link LoginState} of type {@link TokenType#TWSRO}
     */
    public static LoginState convertStToRst(LoginState stToken) {
        Objects.requireNonNull(stToken, "stToken is null");
        
        LoginState result = stToken;

        // A token of any other type is returned unchanged after a warning, so the result's type
        // must be checked by the caller.
        if (TokenType.SOFT.equals(stToken.getTokenType())) {
            
            BigInteger tokenValue = stToken.getToken();
            // The prefix is the logged-in user's string form plus a tag: "" for RST, "TST" for TST
            // and "ST" for ST. Because the tags differ, each conversion of the same value yields a
            // different hash.
            String prefix = buildPrefix("");
            
            LOG.info("Converting ST token to RST [token={},prefix={}]...", maskToken(tokenValue), prefix);
            
            result = new LoginState(hashToken(prefix, tokenValue), TokenType.TWSRO);
        } else {
            LOG.warn("Couldn't convert ST token to RST: tokenType={}.", stToken.getTokenType());
        }
        return result;
    }
    
    /**
     * Given a Soft Token creates a TST Token from it.
     * 
     * @param stToken A {@link LoginState} of type {@link TokenType#SOFT} 
     * @throws NullPointerException if stToken null
     * @return A {@link LoginState} of type {@link TokenType#TST}
     */
    public static LoginState convertStToTst(LoginState stToken) {
        Objects.requireNonNull(stToken, "stToken is null");
        
        LoginState result = stToken;

        if (TokenType.SOFT.equals(stToken.getTokenType())) {
            
            BigInteger tokenValue = stToken.getToken();
            String prefix = buildPrefix("TST");
            
            LOG.info("Converting ST token to TST [token={},prefix={}]...", maskToken(tokenValue), prefix);
            
            result = new LoginState(hashToken(prefix, tokenValue), TokenType.TST);
        } else {
            LOG.warn("Couldn't convert ST token to TST: tokenType={}.", stToken.getTokenType());
        }
        return result;
    }
    
    /**
     * Given a TST Token creates a Soft Token from it.
     * 
     * @param tstToken A {@link LoginState} of type {@link TokenType#TST} 
     * @throws NullPointerException if tstToken null
     * @return A {@link LoginState} of type {@link TokenType#SOFT}
     */
    public static LoginState convertTstToSt(LoginState tstToken) {
        Objects.requireNonNull(tstToken, "tstToken is null");
        
        LoginState result = tstToken;

        if (TokenType.TST.equals(tstToken.getTokenType())) {

            BigInteger tokenValue = tstToken.getToken();
            String prefix = buildPrefix("ST");
            
            LOG.info("Converting TST token to ST [token={},prefix={}]...", maskToken(tokenValue), prefix);
            
            result = new LoginState(hashToken(prefix, tokenValue), TokenType.SOFT);
        } else {
            LOG.warn("Couldn't convert TST token to ST: tokenType={}.", tstToken.getTokenType());
        }
        return result;
    }
    
    /**
     * Logging will not log an entire token.
     */
    public static String maskToken(BigInteger tokenValue) {
        // Only the first five hex digits of the value are logged.
        return tokenValue != null
                ? tokenValue.toString(16).substring(0, 5) + "XXXXX.."
                : "NULL";
    }
    
    private static String buildPrefix(String suffix) {
        return LoginParamsFactory.getInstance().getUser().toString() + suffix;
    }
    
    /**
     * Computes SHA-1 over the prefix bytes, then the token bytes. The order matters, because
     * swapping the updates changes the digest. Returns null if SHA-1 is unavailable.
     */
    private static BigInteger hashToken(String prefix, BigInteger token) {
        BigInteger result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1"); 
            
            // new BigInteger(1, ...) reads the ASCII bytes as an unsigned number. toByteArray can
            // then add a leading 0x00 sign byte when the top bit is set. Both byte arrays pass
            // through stripLeadingZeros before hashing, so the digest depends on that step.
            BigInteger prefixBIOrig = new BigInteger(1, prefix.getBytes(StandardCharsets.US_ASCII));
            byte [] prefixBIStripped = CipherUtil.stripLeadingZeros(prefixBIOrig.toByteArray());
            digest.update(prefixBIStripped);
            
            BigInteger valueBIOrig = token;
            byte [] valueBIStripped = CipherUtil.stripLeadingZeros(valueBIOrig.toByteArray());
            digest.update(valueBIStripped);

            byte [] hashed = digest.digest();
            // Signum 1 keeps the 160-bit digest non-negative, even when its first byte is 0x80 or
            // higher.
            result = new BigInteger(1, hashed);
        }
        catch (NoSuchAlgorithmException nsaex) {
            LOG.catching(nsaex);
        }
        return result;
    }

}
