/*
 * Holds the shared authentication outcomes: a success constant, plain failed and pending
 * constants, and results built from a certificate validity by fromValidity. A static session-key
 * array is kept here, and toString, CipherPacket and CryptFactory branch on whether it is null.
 * The static block sets it to null and then creates failed and pending.
 */
package obtator.jauthentication.crypt;

import obtator.jconnection.ssl.SslCertificateValidity;
import obtator.jutils.StringUtils;

public class AuthResult
{
    /**
     * Static initializers run in textual order, so this constant exists before the static block
     * creates failed and pending.
     */
    public static final AuthResult success = new SuccessAuthResult();
    public static final AuthResult failed;
    public static final AuthResult pending;
    private static StringUtils[] sessionKeys;
    
    /**
     * failed and pending are plain instances of this class, so both report false here.
     */
    public boolean isSuccess() {
        return false;
    }
    
    public SslCertificateValidity getValidity() {
        return SslCertificateValidity.OK;
    }
    
    public static AuthResult fromValidity(final SslCertificateValidity sslCertificateValidity) {
        return new ValidityAuthResult(sslCertificateValidity);
    }
    
    @Override
    public String toString() {
        // With no session keys the text is the default Object text followed by "success" for the
        // success constant and "failed" for any other instance, including pending. With keys set,
        // only the default text is returned.
        final StringUtils[] sessionKeys = getSessionKeys();
        final StringBuilder sb = new StringBuilder();
        String s = super.toString();
        if (sessionKeys == null) {
            sb.append(s);
            if (this == AuthResult.success) {
                s = "success";
            }
            else {
                s = "failed";
            }
        }
        return sb.append(s).toString();
    }
    
    public static void setSessionKeys(final StringUtils[] sessionKeys) {
        AuthResult.sessionKeys = sessionKeys;
    }
    
    public static StringUtils[] getSessionKeys() {
        return AuthResult.sessionKeys;
    }
    
    static {
        setSessionKeys(null);
        failed = new AuthResult();
        pending = new AuthResult();
    }
}
