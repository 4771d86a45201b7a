package obtator.jauthentication;

import java.math.BigInteger;

import obtator.jauthentication.crypt.CipherEngine;

/**
 * Secure connect message carrying the SRP values of the cipher engine.
 */
public class SecureConnectMessage extends NsMessage {
	private final BigInteger srpPublic;

	private final BigInteger srpSession;

	/**
	 * Reports false, as SecureMessage and MiscMessage also do.
	 */
	@Override
	public boolean isSupported() {
		return false;
	}

	private final int negotiatedVersion;

	/**
	 * Supply a value to the flags used in the encoding.
	 * 
	 * @return The flags with the negotiated version.
	 */
	@Override
	public int getFlags() {
		// Returns the negotiated version, while the header is built with the requested one.
		return negotiatedVersion;
	}

	/**
	 * Constructor
	 * 
	 * @param requestedVersion
	 *            The version requested by the TWS.
	 * @param negotiatedVersion
	 *            The negotiated version to use.
	 * @param ctciHash
	 *            Not used.
	 * @param response
	 *            Not used.
	 * @param cipherEngine
	 *            Supplies the SRP values.
	 */
	public SecureConnectMessage(int requestedVersion, int negotiatedVersion, int ctciHash, boolean response,
			CipherEngine cipherEngine) {
		// ctciHash and response are ignored.
		super(NsMessageType.NS_SECURE_CONNECT, requestedVersion);

		this.negotiatedVersion = selectIfDifferent(negotiatedVersion, requestedVersion);
		this.srpPublic = cipherEngine.getSrpPublic();
		this.srpSession = cipherEngine.getSrpSession();
	}

	/**
	 * Serialize the data into a string for the wire.
	 */
	@Override
	public String serialize() {
		// Add an NS_SECURE_CONNECT line.
		StringBuilder sb = new StringBuilder(super.serialize());

		// Send the flags.
		sb.append(defaultFlags());
		sb.append(';');

		// Send the negotiated version.
		sb.append(negotiatedVersion);
		sb.append(';');

		// Send the SRP public.
		sb.append(CipherUtil.toBase64(CipherUtil.fitToLength(srpPublic.toByteArray(), 32)));
		sb.append(';');

		// Send the SRP session value.
		sb.append(CipherUtil.toBase64(CipherUtil.fitToLength(CipherUtil.stripLeadingZeros(srpSession.toByteArray()),
				128)));
		sb.append(';');

		return sb.toString();
	}

	/**
	 * The flags field is always 0.
	 */
	private int defaultFlags() {
		// No flags are sent.
		return 0;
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
