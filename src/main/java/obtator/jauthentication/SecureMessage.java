package obtator.jauthentication;

/**
 * The secure message.
 * 
 */

public class SecureMessage extends NsMessage {

	@Override
	public boolean isSupported() {
		return false;
	}

	/**
	 * The secure message, coded.
	 */
	private String str;

	/**
	 * Constructor
	 * 
	 * @param msg
	 *            the secure message.
	 * @param requestedVersion
	 *            The version requested by the TWS.
	 */
	public SecureMessage(String msg, int requestedVersion) {
		super(NsMessageType.NS_SECURE_MESSAGE, requestedVersion);
		str = msg;

	}

	/**
	 * Uses version 38 when no version is given.
	 */
	public SecureMessage(String msg) {
		super(NsMessageType.NS_SECURE_MESSAGE, 38);
		str = msg;

	}

	/**
	 * Serialize the data into a string for the wire.
	 */
	@Override
	public String serialize() {
		// Add an NS_SECURE_MESSAGE line.
		StringBuilder sb = new StringBuilder(super.serialize());

		// Send the secure message
		sb.append(str);
		// Appended unescaped, and a null message is written as "null".
		sb.append(';');

		return sb.toString();
	}

	/**
	 * Convert to a string.
	 * 
	 * @return The string representation.
	 */
	@Override
	public String toString() {
		return serialize();
	}

}
