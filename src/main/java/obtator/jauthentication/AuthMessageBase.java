/*
 * Holds the header state shared by authentication messages, namely the type and the protocol
 * version. It also holds a process-wide test-mode flag, which starts false and which the codec in
 * AuthMessage reads to choose padding, null handling and user-name checks. writeMessage() writes
 * the header that AuthMessage.parse() reads back.
 */
package obtator.jauthentication;

import java.io.OutputStream;

import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public abstract class AuthMessageBase {
	public static final int DEFAULT_VERSION = 20;
	
	public static final int CLIENT_TYPE = 5;
	public static final int SERVER_TYPE = 6;
	public static final int MAX_TYPE = 8;
	
	private final int defaultValue = DEFAULT_VERSION;
	private int type;
	/**
	 * Integer.MAX_VALUE means "not set"; outside test mode getEffectiveVersion() turns it into
	 * DEFAULT_VERSION (20), in test mode it is returned unchanged.
	 */
	private int version = Integer.MAX_VALUE;
	private static boolean testMode;

	static {
		if ( !isProduction() ) {
			setTestMode( true);
		}
	}

	public int getEffectiveVersion() {
		boolean t = isTestMode();
		int v = version;
		if ( !t) {
			v = version != Integer.MAX_VALUE ? version : defaultValue;
		}
		return v;
	}

	public abstract int getCode();

	public final int getType() {
		return type;
	}
	
	protected final int getVersion() {
		return version;
	}

	protected void setVersion( int version) {
		this.version = version;
	}

	protected void setType(int type) {
		this.type = type;
	}

	/**
	 * Writes 16 bytes of ints, then the length-prefixed user name. The type comes from the
	 * argument rather than from the field.
	 */
	protected final void writeMessage( OutputStream os, int type, String userName) throws Exception {
		AuthMessage.writeInt( os, getEffectiveVersion() );
		AuthMessage.writeInt( os, getCode() );
		AuthMessage.writeInt( os, 1);
		AuthMessage.writeInt( os, type);
		AuthMessage.writeString( os, userName);
	}

	/**
	 * Only logs and never throws. Outside test mode an empty name passes, and a non-empty one is
	 * logged unless the server bridge reports IServer mode. In test mode it logs when the name is
	 * empty.
	 */
	protected static void checkUserName( String userName) {
		boolean t = isTestMode();
		boolean b = StringUtils.isNotEmpty( userName);
		if ( !t) {
			if ( !b) {
				return;
			}
			// The bridge is looked up only for a non-empty name outside test mode.
			b = ServerBridgeLocator.getBridge().isIServerMode();
		}
		if ( !b) {
			AppLog.unexpected( "Username isn't expected for none-IServer mode.");
		}
	}

	/** Guard of the message codec; false keeps its normal path. */
	public static boolean isBypassed() {
		return false;
	}

	public static void setTestMode( boolean testMode) {
		AuthMessageBase.testMode = testMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * isProduction returns !isTestMode
	 *
	 * @return boolean
	 */
	public static boolean isProduction() {
		return !isTestMode();
	}
}
