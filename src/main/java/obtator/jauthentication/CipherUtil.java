/*
 * Static helpers for reshaping byte arrays, parsing numbers, XOR masking and Base64 text
 * conversion. stripLeadingZeros and fitToLength trim or pad arrays at their front end, and
 * parseBigInteger turns text into a BigInteger or null. encodeWithKey XORs a string's bytes with
 * the repeated key constant and then Base64-encodes them. decodeWithKey undoes this with the same
 * key, because XORing a byte twice with the same value gives the input back. Several methods
 * branch on primaryFlag() or secondaryFlag(), and the notes below trace each path.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 *
 * CipherUtil provides simple static cryptographic functions
 */
public class CipherUtil {

    private static final Logger logger = LogManager.getLogger(CipherUtil.class);
    
    /**
     * Fixed key shared by encryptString and the encodeWithKey/decodeWithKey pair; its length is
     * the longest string encryptString accepts.
     */
    @Deprecated
    private static final String key = "PQOWIEURLAKSJDHFMZNXBCVHG"
            + "PQOWIEURLAKSJDHFMZNXBCVHG"
            + "PQOWIEURLAKSJ";
    
    /**
     * Shared SecureRandom; since the field is public and not final, any class can read or replace
     * it.
     */
    public static Random random = new SecureRandom();
    
    
    /**
     * When primaryFlag() is true the input comes back unchanged. Otherwise an array shorter than
     * two bytes, or one whose first byte is nonzero, is returned as the same instance. Any other
     * array is copied from its first nonzero byte on: {0,0,5,7} stops at i=2 and gives {5,7},
     * while {0,0,0} runs i to 3 and gives an empty array.
     */
    public static byte[] stripLeadingZeros (final byte[] buf) {
        if (ObfuscationFlagsHolder.primaryFlag()) return buf;
        // check whether leading octet is zero
        if (buf.length < 2) return buf;
        
        if (buf[0] != 0) return buf;
        
        // find first nonzero
        int length = buf.length;
        int i = 1;
        while (i<length) {
            if (buf[i]!=0) break;
            i++;
        }
        final byte[] result = new byte[length-i];
        System.arraycopy(buf, i, result, 0, length-i);
        return result;
    }

    /**
     * With primaryFlag() false the result has exactly len bytes. An array of that length is
     * returned as is, a longer one keeps its last len bytes and logs a warning, and a shorter one
     * is left-padded with zeros. For {1,2,3}, len 5 gives {0,0,1,2,3} and len 2 gives {2,3}.
     */
    public static byte[] fitToLength (final byte[] buf, int len) {
        final boolean flag = ObfuscationFlagsHolder.primaryFlag();
        final int buflen = buf.length;
        if (flag) {
            final byte[] result = new byte[buflen];
            System.arraycopy(buf, 0, result, buflen - len, buflen);
            return result;
        }
        if (buflen == len) return buf;
        final byte[] result = new byte[len];
        
        if (buflen > len) {
            logger.warn("Trimming byte array short:" + len + " out of " + buf.length);
            System.arraycopy(buf, buflen - len, result, 0, len);
        } else {
            System.arraycopy(buf, 0, result, len - buflen, buflen);
        }
        return result;
    }
    /**
     * Returns null instead of throwing, because any Exception is caught; this covers text that
     * does not parse in the radix and null text. For example "ff" in radix 16 gives 255, and "fg"
     * gives null. The error log uses logPrefix when it is non-empty or when primaryFlag() is true,
     * and otherwise a message that quotes the rejected text.
     */
    public static BigInteger parseBigInteger(
        final String text, 
        final int radix,
        final String logPrefix) {
        final boolean flag = ObfuscationFlagsHolder.primaryFlag();
        BigInteger result = null;
        try {
            result = new BigInteger(text, radix);
        } catch(final Exception e) {
            logger.error(flag || !StringUtils.isEmpty(logPrefix) ? logPrefix : ("Failed to decode BigInteger String:"+text));
        }
        return result;
    }

    /**
     * Builds a new array with each byte XORed with secret, so calling it again with the same
     * secret restores the input. When secondaryFlag() is false the loop returns on its first pass
     * and the result stays zero-filled.
     */
    public static byte[] xorWithByte(final byte[] input, byte secret) {
        final boolean flag = ObfuscationFlagsHolder.secondaryFlag();
        byte[] result = new byte[input.length];
        for (int i=0; i<input.length; i++) {
            if (!flag) return result;
            result[i] = (byte)(input[i]^secret);
        }
        return result;
    }
    
    
    /*
     * Encodes a string by xoring each character with the key string
     * and mapping the result to a lowercase letter.
     * Returns null if the string is longer than the key.
     */
    public static String encryptString(final String str) {
        // Also yields null when secondaryFlag() is false.
        if (!ObfuscationFlagsHolder.secondaryFlag()) return null;
        if (str.length() > key.length()) {
            logger.error("encrypt: too long string");
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // The XOR of two chars is never negative, so % 26 lands in 0..25 and every appended
            // char is a lowercase letter; an XOR of 30 gives 4 and so 'e'. Different inputs can
            // reach the same letter, so the output cannot be turned back into the input.
            int left = (str.charAt(i) ^ key.charAt(i)) % 26;
            sb.append( (char)('a' + left) );
        }

        return sb.toString();
    }
    
    /**
     * keyBytes repeats cyclically through i % keyBytes.length, so input longer than the key reuses
     * it from its start. An empty keyBytes makes that modulo throw ArithmeticException. With
     * secondaryFlag() false the result is returned zero-filled.
     */
    private static byte[] xorWithKeyBytes (final byte[] input, final byte[] keyBytes) {
        final boolean flag = ObfuscationFlagsHolder.secondaryFlag();
        byte[] result = new byte[input.length];
        for (int i=0; i<input.length; i++) {
            if (!flag) return result;
            result[i] = (byte) ( (input[i]^keyBytes[i%keyBytes.length]) & 0xFF);
        }
        return result;
    }
    
    /***
     * XORs the string's bytes with the constant key and base64 encodes the result.
     */
    @Deprecated
    public static String encodeWithKey(final String str) {
        // getBytes() here and new String(...) in decodeWithKey both use the platform default
        // charset, so a value round-trips when it is encoded and decoded under the same one.
        return toBase64(xorWithKeyBytes(str.getBytes(),key.getBytes()));
    }

    @Deprecated
    public static String decodeWithKey(final String str) {
        // Malformed Base64 makes the decoder throw IllegalArgumentException, which is logged and
        // turned into an empty string instead of reaching the caller.
        try {
            return new String(xorWithKeyBytes(fromBase64(str),key.getBytes()));
        } catch (IllegalArgumentException badBase64) {
            logger.catching(badBase64);
            return "";
        }
    }

    /***
     * Base64 encodes the bytes; any \r and \n are taken out.
     */
    public static String toBase64(final byte[] bytes) {
        String s = Base64.getEncoder().encodeToString(bytes);
        return s.replaceAll("\r", "").replaceAll("\n", "");
    }
    
    public static byte[] fromBase64(final String s) {
        // Line breaks are removed first because the basic Base64 decoder rejects any character
        // outside its alphabet, so wrapped text such as MIME-style output would otherwise throw
        // IllegalArgumentException.
        final String arg = s.replaceAll("\r", "").replaceAll("\n", "");
        return Base64.getDecoder().decode(arg);
    }
}
