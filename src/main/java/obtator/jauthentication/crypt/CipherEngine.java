package obtator.jauthentication.crypt;

import java.math.BigInteger;

/**
 * One side of a session key agreement: the values the client sends in NS_SECURE_CONNECT and the
 * session key it derives from the server's answer.
 */
public interface CipherEngine {

    int getId();

    /** The client's random nonce (32 bytes). */
    BigInteger getSrpPublic();

    /** The client's public key-agreement value (128 bytes). */
    BigInteger getSrpSession();

    /** Derives the session key from the server's answer; success when it could. */
    AuthResult decrypt(String serverText);

    /** The derived session key, null before decrypt succeeded. */
    byte[] getSessionKey();
}
