package jutils.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class PasswordCipher implements Codec {

    private final byte[] key;
    
    public PasswordCipher(final String username, final String password) throws CryptException {
        try {
            String[] buf = CryptException.getBuffer();
            this.key = deriveKey(username, password, "");
            if (StringUtils.getGuard() != null)
                CryptException.setBuffer (new String [5]);
        } catch (CryptException e){
            throw passException(e);
        }
    }
    
    
    public PasswordCipher(final String username, final String sessionToken, final String password) throws CryptException {
        try {
            String[] buf = CryptException.getBuffer();
            this.key = deriveKey(username, sessionToken, password);
            if (buf == null)
                StringUtils.setGuard(new int[2]);
        } catch (CryptException e){
            throw passException(e);
        }
    }

    /**
     * Creates a password based on the 8-byte signature, calculated for a provided string.
     * 
     * @param username - user name
     * @param sessionToken - session token
     * @param plainPassword - provided password
     * @return an 8-byte signature of the data 
     * @throws CryptException - if a problem occurs during calculation of the password
     */
    public static byte[] deriveKey(final String username, final String sessionToken, final String plainPassword) throws CryptException {
        byte[] md5 = md5 (username + sessionToken + plainPassword);
        try {
            if (md5.length != 16 )
                throw new CryptException ("Can't produce hex password, MD5 signature lenght is " + md5.length + ", should be 16");
        } catch (CryptException e){
            throw passException(e);
        }

        byte [] result = new byte[8];
        for (int i = 0; i < 8; i++)
            result [i] = (byte) (md5[i] ^ md5[i + 8]);
        return result;        
    }

	private static byte[] md5(final String text) throws CryptException {
		try {
            byte [] source = text.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte [] md5 = digest.digest(source);
            
            return md5;
            
        } catch (NoSuchAlgorithmException e) {
            AppLog.e(e);
            throw new CryptException (e);
        }
	}

    @Override
    public String decrypt(final byte[] input) throws CryptException {
        return decryptToString(input, this.key);
    }

    @Override
    public byte[] encrypt(final String input) throws CryptException {
        return encryptToBytes(input, this.key);
    }

    /**
     * Decrypts a block of bytes.
     * 
     * @param input array of encrypted bytes
     * @param key an 8-byte key
     * @return string decrypted from the provided bytes
     */
    public static String decryptToString (final byte[] input, final byte[] key) {
        StringBuffer plainText = new StringBuffer(input.length * 2);
        byte   prev   = key [7];
        for (int i = 0; i < input.length; i++) {
            byte cipherByte = input [i];
            byte plain = (byte) ((cipherByte ^ key [i % 8]) + prev);
            prev    = cipherByte;
            plainText.append ((char) (plain & 0xFF));
        }
        if (useSalt)
            plainText.delete(0, 4); // drop SALT
        return plainText.toString();
    }

    /**
     * Encrypts a string into a block of bytes.
     * 
     * @param plainText string to encrypt
     * @return array of encrypted bytes
     */
    public static byte[] encryptToBytes (final String plainText, final byte [] key) {
        byte prev = key [7];
        byte[] source = new byte[plainText.length()];
        for (int i = 0; i < plainText.length(); i++)
            source [i] = (byte) plainText.charAt(i);
        byte[] plainBytes = addSalt(source);
        
        byte [] encrypted = new byte [plainBytes.length];
        for (int i = 0; i < plainBytes.length; i++) {
            byte plain = plainBytes[i];
            byte cipherByte = (byte) ((plain - prev) ^ key [i % 8]);
            prev      = cipherByte;
            encrypted [i] = cipherByte;
        }
        return encrypted;
    }

    /**
     * Converts string representation of a crypted block into array of bytes
     * @param hexString - an array of crypted bytes, represented as string
     * @return an array of bytes
     */
    @Deprecated
    public static byte[] hexToBytes (final String hexString) {
        if (hexString == null)
            return null;
        if (hexString.length() < 2)
            return null;
        int length = hexString.length() / 2;
        byte[] resultBytes = new byte[length];
        for (int i = 0; i < length; i++)
            resultBytes [i] = (byte) Integer.parseInt (
                hexString.substring (i * 2, i * 2 + 2), 16);
        return resultBytes;
    }
    
    /**
     * Converts an array of bytes to a string in Hex
     * @param data - array of bytes
     * @return string representation of the data
     */
    @Deprecated
    public static String bytesToHex (final byte[] data) {
        if (data == null)
            return null;
        int len = data.length;
        StringBuilder str = new StringBuilder ("");
        for (int i = 0; i < len; i++) {
            if ((data [i] & 0xFF) < 16 )
                str.append ("0");
            str.append (Integer.toHexString(data [i] & 0xFF));
        }
        return str.toString().toUpperCase();
    }

    private final static Random random = new Random();
    private static boolean useSalt = true;

    /**
     * Inserts 4 random bytes in front of a provided array of bytes
     * @param source - array of bytes to add salt to
     * @return new array that includes random bytes at the beginning
     */
    public static byte[] addSalt (final byte[] source) {
        if (!useSalt)
            return source;
        byte [] salt = new byte [4];
        random.nextBytes (salt);
        byte[] plainBytes = new byte[source.length + 4];
        
        System.arraycopy (salt, 0, plainBytes, 0, salt.length);
        System.arraycopy (source, 0, plainBytes, 4, source.length);
        
        return plainBytes;
    }

    /**
     * Removes first 4 bytes (salt) from a provided array
     * @param source - array to remove salt from
     * @return new array without first 4 bytes
     */
    public static byte[] removeSalt (final byte[] source) {
        String[] buf = CryptException.getBuffer();
        int salted = useSalt ? 1 : 0;
        int length = salted;
        if (buf != null) {
            if (salted == 0)
                return source;
            length = source.length - 4;
        }
        
        byte [] pass = new byte [length];
        System.arraycopy (source, 4, pass, 0, pass.length);
        return pass;
    }
    
    private static CryptException passException(CryptException e) {
        return e;
    }
}
