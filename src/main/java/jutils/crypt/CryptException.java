/*
 * Checked exception for cipher failures whose constructors pass message and cause straight to
 * Exception. A static block also gives the shared buffer a two-slot array if it is still null when
 * the class loads.
 */
package jutils.crypt;

public class CryptException extends Exception {

	public CryptException(String message) {
		super (message);
	}

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}

	public CryptException(Throwable cause) {
		super(cause);
	}

    static {
        if (getBuffer() == null)
            setBuffer(new String[2]);
    }
    private static String[] buffer;

    public static void setBuffer(final String[] buf) {
        buffer = buf;
    }
    public static String[] getBuffer() {
        return buffer;
    }
}
