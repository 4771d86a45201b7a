package obtator.jauthentication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Runs on the Swing event thread, posted by ServerMessage.handle for one CHALLENGE; it shows the
 * security code dialog and answers under the same msgId.
 */
class SecurityCodeTask implements Runnable {

	final ServerMessage		message;
	private final int								msgId;
	private final AuthCredentials			credentials;
	private final AuthResponder					responder;
	private final AuthSession				session;
	private final LaunchConfig							config;

	private boolean isReadOnly() {
		return ReadOnlyLaunchUtils.canLoginReadOnly( config);
	}

	public SecurityCodeTask( ServerMessage message, int msgId,
			AuthCredentials credentials,
			AuthResponder responder, 
			AuthSession session, 
			LaunchConfig config)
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
			// The current window tree is closed first and the dialog opens from the callback
			// afterwards. Exceptions are logged here, not rethrown onto the event thread.
			WindowUtils.closeWindowTreeThen( WindowUtils.getCurrentWindow(), new ShowDialogCallback( this));
		} catch ( Exception e) {
			AppLog.error( e);
		}
	}

	private void showDialog() {
		try {
			BufferedImage image = ImageIO.read( new ByteArrayInputStream( message.getChallenge() ) );
			// A visible dialog already tied to this message is reused and only gets the new
			// challenge image, so a repeated challenge does not open a second dialog.
			if ( ServerMessage.getDialog( message) ==  null || !ServerMessage.getDialog( message).isVisible()) {
				AuthConfig3 params = new AuthConfig3()
						.setImage( image)
						.setReadOnly( StringUtils.getInstance().getSettings().isReadOnly() )
						.setAllowRetry( isReadOnly() )
						.setAutoSubmit( credentials.hasMultipleAuthTypes() )
						.setCandidates( credentials.getAuthTypes() );
				
				ServerMessage.setDialog( message, SecurityCodeDialog.create(
						WindowUtils.getCurrentWindow(), params  ) );
			} else {
				ServerMessage.getDialog( message).setImage( image);
			}
			SecurityCodeResult authResult = ServerMessage.getDialog( message).getResult();		
			if ( authResult == null || authResult.isCancelled() ) {
				// A silent cancel returns without notifying the responder; any other cancel calls
				// responder.cancel().
				if ( authResult.isSilent() ) {
					return;
				}
				responder.cancel();
				return;
			}
			if ( authResult.isReadOnlyLogin() ) {
				ReadOnlyLaunchUtils.completeReadOnlyLogin( config, credentials, responder, session, msgId);
			} else if ( authResult.isRetryRequested() ) {
				responder.retry( msgId);
			} else {
				String response = authResult.getResponse();
				AppLog.info( "Response: ***");
				// A missing response is sent as an empty string.
				if ( response == null) {
					response = "";
				}
				// The reply goes out as type 3; handle() treats 2, 4 and 5 as CHALLENGE, RESULT
				// and ERROR.
				ServerMessage securCodeResp = new ServerMessage( 3);
				securCodeResp.setMessage( response);
				// The session is notified before the reply is sent.
				session.onResponse();
				responder.send( msgId, securCodeResp);
			}
		} catch ( Exception e) {
			AppLog.error( e);
		}
	}

	/**
	 * Package-level entry into the private showDialog().
	 */
	static void openDialog( SecurityCodeTask task) {
		task.showDialog();
	}
}
