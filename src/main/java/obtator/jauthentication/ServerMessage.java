/*
 * Message with code 773 whose body is a challenge byte array followed by message and status
 * strings, in the same order for readBody() and writeBody(). handle() dispatches on the header
 * type. Type 2 queues a SecurityCodeTask on the Swing event thread, type 4 checks the status for
 * PASSED and otherwise reports an error, and type 5 reports an expired card. Any other type is
 * only logged. The message also holds the CardValuesDialog that SecurityCodeTask builds or reuses.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

public class ServerMessage extends AuthMessage {

	public static final int	MESSAGE_TYPE	= 773;
	private byte[]			challenge;
	private String			message;
	private String			status;
	private CardValuesDialog				dialog;

	/**
	 * Package-level accessors that let SecurityCodeTask store and reuse the dialog on this
	 * message.
	 */
	static CardValuesDialog getDialog(ServerMessage m) {
		return m.dialog;
	}

	static CardValuesDialog setDialog( ServerMessage m, CardValuesDialog dialog) {
		m.dialog = dialog;
		return dialog;
	}

	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public String getMessage() {
		return message;
	}

	public ServerMessage() {
		super();
	}

	public ServerMessage(int type) {
		super(false);
		setType( type);
	}

	@Override
	public int getCode() {
		return MESSAGE_TYPE;
	}

	@Override
	public void reset() {
		super.reset();
		setType(0);
		challenge = null;
		message = null;
		status = null;
	}

	@Override
	public String toString() {
		return super.toString();	
	}

	@Override
	protected void readBody(ByteArrayInputStream is) throws Exception {
		challenge = readBytes( is);
		message = readString( is);
		status = readString( is);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream os) throws Exception {
		writeBytes( os, challenge);
		writeString( os, message);
		writeString( os, status);
	}

	@Override
	public void handle(int msgId, AuthenticationProtocol creds, AuthListener responder, AuthChannel session, AuthClient config ) throws Exception {
		AuthMessage result = null;
		switch ( getType() ) { 
			case 2: // CHALLENGE
				AppLog.info( "Received CHALLENGE: " + getChallenge().length );
				session.onChallenge(); 
				SecurityCodeTask task = new SecurityCodeTask( this, msgId, creds, responder, session, config);
				// invokeLater queues the task, so handle() returns before the user answers.
				SwingUtilities.invokeLater( task);
				break;
			case 4: // RESULT
				AppLog.info( "Received Result");
				String status = getStatus();
				if ( PASSED_RESULT.equals( status) ) {
					AppLog.info( "Passed token authentication.");
				} else { 
					String msg = getMessage();
					// A non-empty server message takes precedence: status FAILED with message "x"
					// reports "x". A status that is neither PASSED nor FAILED, with no message,
					// reports nothing.
					if ( msg != null && getMessage().length() > 0) {
						responder.onError( msgId, getMessage() );
					} else if ( FAILED_RESULT.equals( status) ) {
						AppLog.info( "Failed token authentication.");
						responder.onError( msgId, "incorrect security code");
					}
				} 
				break;
			case 5: // ERROR
				AppLog.info( "Received ERROR");
				status = getStatus();
				// Any other status is only logged.
				if ("EXPIRED".equals( status) ) {
					AppLog.info( "Your secure code card has expired.");
					responder.onError( msgId, "secure code card has expired");
				}
				break;
			default:
				AppLog.warning( "Received unknown msg id "+ getType() );
				break;
		}
		// Runs after every branch, including a challenge whose dialog has not answered yet.
		responder.onResponse( msgId, result);
	}
}
