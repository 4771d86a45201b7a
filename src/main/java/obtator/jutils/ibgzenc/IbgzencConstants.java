package obtator.jutils.ibgzenc;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Header layout and the cipher and MAC shared by the ibgzenc writers and readers.
 */
public class IbgzencConstants {

    public static final byte[] MAGIC = "IBGZENC".getBytes(StandardCharsets.US_ASCII);

    /** magic, writer version, minimum reader version, 16-byte IV */
    public static final int HEADER_LENGTH = MAGIC.length + 4 + 4 + 16;

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String MAC_ALGORITHM = "HmacSHA256";

    private IbgzencConstants() {
    }

    public static Cipher createCipher(final int mode, final byte[] key, final byte[] iv)
            throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static Mac createMac(final byte[] key) throws GeneralSecurityException {
        final Mac mac = Mac.getInstance(MAC_ALGORITHM);
        mac.init(new SecretKeySpec(key, MAC_ALGORITHM));
        return mac;
    }
}
