package jutils.crypt;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordCipherTest {

    @Test
    public void roundTripWithSameCredentialsOnly() throws CryptException {
        PasswordCipher cipher = new PasswordCipher("user", "token", "secret");
        byte[] enc = cipher.encrypt("p@ss word");
        assertEquals(9 + 4, enc.length);
        assertEquals("p@ss word", cipher.decrypt(enc));
        assertEquals("p@ss word", new PasswordCipher("user", "token", "secret").decrypt(enc));
        assertNotEquals("p@ss word", new PasswordCipher("user", "token", "other").decrypt(enc));
        assertEquals(8, PasswordCipher.deriveKey("u", "", "p").length);
    }

    @Test
    public void hexConversionRoundTrip() {
        byte[] data = {0, 15, -1, 16};
        assertEquals("000FFF10", PasswordCipher.bytesToHex(data));
        assertArrayEquals(data, PasswordCipher.hexToBytes("000FFF10"));
    }
}
