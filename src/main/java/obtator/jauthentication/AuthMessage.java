/*
 * Gives authentication messages their shared binary wire format. parse() reads a header of four
 * big-endian ints (version, sequence, a discarded field, type) and a user-name string, then calls
 * the subclass's readBody(); serialize() writes the matching header through writeMessage() and
 * then calls writeBody(). Strings and byte arrays are sent as a 4-byte length, the data and zero
 * padding, and the static test-mode flag from AuthMessageBase changes the padding and null
 * handling. Subclasses supply getCode(), the body codec and handle(), which acts on a received
 * message.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public abstract class AuthMessage extends AuthMessageBase {
	private static final Logger LOG = LogManager.getLogger(AuthMessage.class);
	protected static final String SEPARATOR = "|";
	/**
	 * Regex form of SEPARATOR: a bare | means alternation in a regular expression, so it is
	 * escaped to match a literal bar.
	 */
	protected static final String SEPARATOR_PATTERN = "\\|";
	protected static final String PROTOCOL_VERSION = "0001";
	public static final String FAILED_RESULT = "FAILED";
	public static final String PASSED_RESULT = "PASSED";
	public static final String ASCII_CHARSET = "US-ASCII";

	private static final int NONE_TYPE = 0;

	/**
	 * Filled by parse() from the second header int, which writeMessage() fills from getCode().
	 */
	int	sequence;
	/**
	 * Read only by checkReceivedUserName(), and only outside test mode; it is set through
	 * setUserNameExpected().
	 */
	private boolean	userNameExpected;

	private static String[] arguments;
	static {
		setArguments( null);
	}

	protected abstract void writeBody(ByteArrayOutputStream os)	throws Exception;
	protected abstract void readBody(ByteArrayInputStream is) throws Exception;

	private boolean debug;

	/** A debug message logs each parsed message. */
	public void setDebug( boolean debug) {
		this.debug = debug;
	}

	void setUserNameExpected( boolean userNameExpected) {
		this.userNameExpected = userNameExpected;
	}

	protected AuthMessage() {
	}

	protected AuthMessage(boolean userNameExpected) {
	}

	@Override
	public int getCode() {
		return NONE_TYPE;
	}

	/**
	 * Only logs and never rejects. Outside test mode an empty name returns silently, and a
	 * non-empty one is logged unless userNameExpected is set. In test mode it logs when the name
	 * is empty. A fixed literal is logged in place of the name itself.
	 */
	void checkReceivedUserName( String userName) {
		boolean t = isTestMode();
		boolean b = StringUtils.isNotEmpty( userName);
		if ( !t) {
			if ( !b) {
				return;
			}
			b = userNameExpected;
		}
		if ( !b) {
			LOG.error( "ERROR: Received {} with userName {} in it - this is not expected", getClass().getName(), "NOT PRINTED");
		}
	}

	public void reset() {
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append( PROTOCOL_VERSION);
		buff.append( SEPARATOR);
		return buff.toString();
	}

	public String describe() {
		return String.format( "%s: %s|%s|%s|%s", getClass().getSimpleName(), getEffectiveVersion(), getCode(), getType(), "_" );
	}
	
	/**
	 * Header fields are read in writeMessage() order before the body. Any exception ends parsing
	 * and is rethrown as an IllegalArgumentException.
	 */
	public final void parse( byte[] bytes) {
		ByteArrayInputStream buff = new ByteArrayInputStream( bytes);
		try {
			setVersion( readInt( buff) );
			sequence = readInt( buff) ;
			// The third header int is read and dropped so that the stream stays aligned for the
			// type field; writeMessage() always writes 1 here.
			readInt( buff);
			setType( readInt( buff) );
			String userName = readString( buff);
			checkReceivedUserName( userName);
			readBody( buff);
			if ( debug) {
				LOG.debug( "Parsed {}", describe() );
			}
		} catch( Exception e) {
			throw new IllegalArgumentException( "Malformed " + getClass().getSimpleName(), e);
		}
	}

	public final byte[] toBytes() {
		// Sends no user name. Outside test mode writeString() turns the null into an empty string,
		// so the header ends with a zero length.
		return serialize( null);
	}

	public final byte[] serialize( String userName) {
		checkUserName( userName);
		ByteArrayOutputStream buff = new ByteArrayOutputStream( 8000);
		try {
			writeMessage( buff, getType(), userName);
			writeBody( buff);
		} catch( Exception e) {
		}
		return buff.toByteArray();
	}

	/**
	 * Reads four bytes as one big-endian int, in the same byte order that intToBytes() writes.
	 */
	public static int readInt(InputStream is) throws Exception {
		byte[] value = new byte[4];
		is.read( value, 0, value.length);
		return bytesToInt( value);
	}

	public static void writeInt(OutputStream os, int value) throws Exception {
		os.write( intToBytes( value) );
	}

	public static long readLong(InputStream is) throws Exception {
		byte[] value = new byte[8];
		is.read( value, 0, value.length);
		return bytesToLong( value);
	}

	public static void writeLong(OutputStream os, long value) throws Exception {
		os.write( longToBytes( value) );
	}

	/**
	 * Worked example outside test mode: a length of 5 reads 5 bytes, pad is 1, and 3 more bytes
	 * are skipped, so the next field starts 12 bytes after this one began. In test mode no padding
	 * is skipped.
	 */
	public static String readString(InputStream is) throws Exception {
		byte[] lenArray = new byte[4];
		is.read( lenArray, 0, lenArray.length);
		boolean b = isTestMode();
		int len = bytesToInt( lenArray);
		// Checked before the array is allocated, so a corrupt length fails before any large buffer
		// is created.
		checkLength( is, len);
		byte[] value = new byte[ len];
		is.read( value, 0, value.length);
		String strVal = new String( value, AuthMessage.ASCII_CHARSET);
		int pad = value.length % 4;
		if ( !b && pad > 0) {
			is.read( lenArray, 0, 4 - pad);
		}
		return strVal;
	}

	public static void writeString(OutputStream os, String str) throws Exception {
		boolean b = isTestMode();
		// Outside test mode a null string is sent as an empty one; in test mode it is passed on
		// unchanged.
		str = b ? str : str == null ? "" : str;
		byte[] value = str.getBytes( AuthMessage.ASCII_CHARSET);
		os.write( intToBytes( value.length ));
		os.write( value);
		int pad = value.length % 4;
		// Outside test mode only a partial word is padded: 5 bytes gain 3 zeros and 8 bytes gain
		// none. In test mode the padding is always written, so 8 bytes gain 4 zeros.
		if ( b || pad > 0) {
			byte[] array = new byte[] { 0, 0, 0, 0};
			os.write( array, 0, 4 - pad);
		}
	}

	/**
	 * Mirrors readString() for raw bytes; isProduction() is the same switch as !isTestMode().
	 */
	public static byte[] readBytes(InputStream is) throws Exception {
		boolean b = isProduction();
		byte[] lenArray = new byte[4];
		is.read( lenArray, 0, lenArray.length);
		int len = bytesToInt( lenArray);
		checkLength( is, len);
		byte[] value = new byte[ len];
		is.read( value, 0, value.length);
		int pad = value.length % 4;
		if ( b && pad > 0) {
			is.read( lenArray, 0, 4 - pad);
		}
		return value;
	}

	private static void checkLength( InputStream is, int len) throws IOException {
		// A negative length always fails. A length above the bytes left is caught only for a
		// ByteArrayInputStream; for example, 1000 with 12 available throws, and parse() wraps that
		// exception.
		if ( len < 0 || ( is instanceof ByteArrayInputStream && len > is.available() ) ) {
			throw new IOException( "Invalid length: " + len);
		}
	}

	public static void writeBytes(OutputStream os, byte[] bytes) throws Exception {
		boolean b = isTestMode();
		bytes = b ? bytes : bytes == null ? new byte[0] : bytes;
		os.write( intToBytes( bytes.length ));
		os.write( bytes);
		int pad = bytes.length % 4;
		if ( b || pad > 0) {
			byte[] array = new byte[] { 0, 0, 0, 0};
			os.write( array, 0, 4 - pad);
		}
	}

	/**
	 * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static byte[] intToBytes(int data) {
		byte[] result = new byte[4];
		result[0] = (byte) ( (data >> 24) & 0xFF);
		result[1] = (byte) ( (data >> 16) & 0xFF);
		result[2] = (byte) ( (data >> 8) & 0xFF);
		result[3] = (byte) ( (data >> 0) & 0xFF);
		return result;
	}

	public static int bytesToInt(byte[] b) {
		// Masking with 0xFF stops sign extension, so a byte of 0xFF adds 255 rather than -1.
		return ( (b[0] & 0xFF) << 24) | ( (b[1] & 0xFF) << 16) | ( (b[2] & 0xFF) << 8) | ( (b[3] & 0xFF) << 0);
	}
	
	public static byte[] longToBytes( long data) {
		byte[] result = new byte[8];
		result[0] = (byte) ( (data >> 56) & 0xFF);
		result[1] = (byte) ( (data >> 48) & 0xFF);
		result[2] = (byte) ( (data >> 40) & 0xFF);
		result[3] = (byte) ( (data >> 32) & 0xFF);
		result[4] = (byte) ( (data >> 24) & 0xFF);
		result[5] = (byte) ( (data >> 16) & 0xFF);
		result[6] = (byte) ( (data >> 8) & 0xFF);
		result[7] = (byte) ( (data >> 0) & 0xFF);
		return result;
	}

	public static long bytesToLong( byte[] b) {
		// Each byte is widened to long before it is shifted, because an int shift by 56 would use
		// only the low five bits of the count.
		return (
				( (long) (b[0] & 0xFF) << 56) 
				| ( (long) (b[1] & 0xFF) << 48) 
				| ( (long) (b[2] & 0xFF) << 40) 
				| ( (long) (b[3] & 0xFF) << 32) 
				| ( (long) (b[4] & 0xFF) << 24) 
				| ( (long) (b[5] & 0xFF) << 16) 
				| ( (long) (b[6] & 0xFF) << 8) 
				| ( (long) b[7] & 0xFF));
	}

	public abstract void handle(int msgId, AuthenticationProtocol creds, AuthListener responder, AuthChannel session, AuthClient config ) throws Exception;

	public static void setArguments(String[] arguments) {
		AuthMessage.arguments = arguments;
	}

	public static String[] getArguments() {
		return arguments;
	}
}
