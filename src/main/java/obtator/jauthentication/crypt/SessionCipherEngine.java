package obtator.jauthentication.crypt;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Diffie-Hellman over the 1024-bit MODP group of RFC 2409 (generator 2). The server answers with
 * its public value in base64 as the last field; the session key is SHA-256 of the client nonce
 * followed by the shared secret.
 */
class SessionCipherEngine implements CipherEngine {

    private static final Logger logger = LogManager.getLogger(SessionCipherEngine.class);

    static final BigInteger PRIME = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
            + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
            + "FFFFFFFFFFFFFFFF", 16);

    static final BigInteger GENERATOR = BigInteger.valueOf(2);

    private static final SecureRandom random = new SecureRandom();

    private final int id;

    private final boolean testSecureConnect;

    private final BigInteger nonce = new BigInteger(256, random);

    private final BigInteger secret = new BigInteger(256, random);

    private byte[] sessionKey;

    SessionCipherEngine(int id) {
        this(id, false);
    }

    /** testSecureConnect logs the agreed key's digest, for checking a secure connect by hand. */
    SessionCipherEngine(int id, boolean testSecureConnect) {
        this.id = id;
        this.testSecureConnect = testSecureConnect;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public BigInteger getSrpPublic() {
        return this.nonce;
    }

    @Override
    public BigInteger getSrpSession() {
        return GENERATOR.modPow(this.secret, PRIME);
    }

    @Override
    public AuthResult decrypt(String serverText) {
        try {
            String[] fields = serverText.split(";");
            BigInteger serverPublic = new BigInteger(1, Base64.getDecoder().decode(fields[fields.length - 1].trim()));
            if (serverPublic.compareTo(BigInteger.ONE) <= 0 || serverPublic.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0) {
                return AuthResult.failed;
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(this.nonce.toByteArray());
            this.sessionKey = sha.digest(serverPublic.modPow(this.secret, PRIME).toByteArray());
            if (this.testSecureConnect) {
                logger.info("Secure connect {}: session key agreed", this.id);
            }
            return AuthResult.success;
        } catch (Exception e) {
            logger.error("Cannot agree a session key: {}", e.toString());
            return AuthResult.failed;
        }
    }

    @Override
    public byte[] getSessionKey() {
        return this.sessionKey;
    }
}
