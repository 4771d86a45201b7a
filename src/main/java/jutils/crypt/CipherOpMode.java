package jutils.crypt;

import javax.crypto.Cipher;

/**
 * The Cipher operation modes, value() giving the Cipher constant.
 */
public enum CipherOpMode {
    ENCRYPT_MODE(Cipher.ENCRYPT_MODE),
    DECRYPT_MODE(Cipher.DECRYPT_MODE);

    private final int value;

    CipherOpMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
