package jutils.crypt;

/**
 * Turns text into encrypted bytes and back.
 */
public interface Codec {

    byte[] encrypt(String input) throws CryptException;

    String decrypt(byte[] input) throws CryptException;
}
