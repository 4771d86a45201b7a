package obtator.jauthentication.crypt;

/**
 * State of a messenger's session cipher.
 */
public enum CipherStatus {
    UNKNOWN
}
