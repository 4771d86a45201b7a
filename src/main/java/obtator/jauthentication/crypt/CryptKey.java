package obtator.jauthentication.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * A session key for one direction of a connection. Signing changes the key after each message.
 */
public class CryptKey {

    private byte[] key;

    private final boolean outbound;

    public CryptKey(byte[] key, boolean outbound) {
        this.key = key == null ? null : key.clone();
        this.outbound = outbound;
    }

    public boolean isValid() {
        return isInitialized();
    }

    public boolean isInitialized() {
        return this.key != null;
    }

    public boolean isOutbound() {
        return this.outbound;
    }

    /** SHA-256 of the key followed by the data; as long as a key of up to 32 bytes. */
    public byte[] digest(byte[] data) throws GeneralSecurityException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(this.key);
        return sha.digest(data);
    }

    /** A copy of the key. */
    public byte[] getKey() {
        return this.key.clone();
    }

    public void setKey(byte[] key) {
        this.key = key.clone();
    }
}
