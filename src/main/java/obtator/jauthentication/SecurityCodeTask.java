/*
 * Asks the user, on the Swing event thread, for the answer to a challenge ServerMessage. run()
 * closes the current window tree and hands this task to a ShowDialogCallback; openDialog() is the
 * static entry that runs showDialog(). showDialog() decodes the challenge bytes as an image and
 * builds a card dialog, or reuses the visible one stored on the message. It then turns the
 * dialog's result into a silent return, onCanceled(), a read-only login, a switch request, or a
 * type-3 ServerMessage carrying the answer.
 */
package obtator.jauthentication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

class SecurityCodeTask implements Runnable {

	final ServerMessage		message;
	private final int								msgId;
	private final AuthenticationProtocol			credentials;
	private final AuthListener					responder;
	private final AuthChannel				session;
	private final AuthClient							config;

	private boolean isReadOnly() {
		// Its result becomes the dialog's allow-retry setting below.
		return ReadOnlyLaunchUtils.canLoginReadOnly( config);
	}

	public SecurityCodeTask( ServerMessage message, int msgId,
			AuthenticationProtocol credentials,
			AuthListener responder, 
			AuthChannel session, 
			AuthClient config)
	{
		this.message = message;
		this.msgId = msgId;
		this.credentials = credentials;
		this.responder = responder;
		this.session = session;
		this.config = config;
	}

	@Override
	public void run() {
		try {
			// A failure here is only logged; the responder is not notified.
			DialogUtil.closeWindowTreeThen( DialogUtil.getCurrentWindow(), new ShowDialogCallback( this));
		} catch ( Exception e) {
			AppLog.error( e);
		}
	}

	private void showDialog() {
		try {
			BufferedImage image = ImageIO.read( new ByteArrayInputStream( message.getChallenge() ) );
			// A new dialog is built only when none exists or the stored one is hidden; a visible
			// dialog just gets the new image.
			if ( ServerMessage.getDialog( message) ==  null || !ServerMessage.getDialog( message).isVisible()) {
				AuthConfig3 params = new AuthConfig3()
						.setImage( image)
						.setReadOnly( StringUtils.getInstance().getSettings().isReadOnly() )
						.setAllowRetry( isReadOnly() )
						.setAutoSubmit( credentials.hasMultipleAuthTypes() )
						.setCandidates( credentials.getAuthTypes() );
				
				ServerMessage.setDialog( message, CardValuesDialog.create(
						DialogUtil.getCurrentWindow(), params  ) );
			} else {
				ServerMessage.getDialog( message).setImage( image);
			}
			AuthResult authResult = ServerMessage.getDialog( message).createResult();		
			if ( authResult == null || authResult.isCanceled() ) {
				// A silent cancel returns without notifying the responder; any other cancel calls
				// responder.onCanceled().
				if ( authResult != null && authResult.isClosedSilently() ) {
					return;
				}
				responder.onCanceled();
				return;
			}
			// The read-only choice is checked before the switch request, so it wins if both are
			// set.
			if ( authResult.isReadOnlyRequested() ) {
				ReadOnlyLaunchUtils.completeReadOnlyLogin( config, credentials, responder, session, msgId);
			} else if ( authResult.isSwitchRequested() ) {
				responder.onSwitchRequested( msgId);
			} else {
				String response = authResult.getAnswer();
				AppLog.info( "Response: ***");
				// A null answer is sent as an empty string.
				if ( response == null) {
					response = "";
				}
				ServerMessage securityCodeResponse = new ServerMessage( 3);
				securityCodeResponse.setMessage( response);
				// prepareResponse() is called on the session before the answer goes out under the
				// same msgId.
				session.prepareResponse();
				responder.sendMessage( msgId, securityCodeResponse);
			}
		} catch ( Exception e) {
			// Any failure, including a bad image, is logged and turned into a cancel, so the
			// responder still hears back.
			AppLog.error( e);
			responder.onCanceled();
		}
	}

	static void openDialog( SecurityCodeTask task) {
		task.showDialog();
	}
}
