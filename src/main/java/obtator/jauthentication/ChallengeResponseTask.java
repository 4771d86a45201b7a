/*
 * Prompts for a temporary security code and answers a ChallengeMessage with a hash of the
 * challenge and that code. run closes the current window tree and passes a ChallengeRunnable
 * wrapping this task; triggerResponse is the static entry point that reaches the private
 * sendResponse. sendResponse shows the options dialog and handles cancel, read-only and switch
 * requests. Otherwise it hashes the challenge and then the code with SHA-1 and sends the hex
 * digest in a ChallengeMessage(3) under the original message type. Exceptions are only logged.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;

import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jutils.AppLog;
import obtator.ji18n.Translations;

/**
 * Asks the user for the temporary security code, hashes it together with the
 * challenge and sends the response to the server.
 */
class ChallengeResponseTask implements Runnable {

    final ChallengeMessage owner;

    private final int messageType;
    private final AuthenticationProtocol loginInfo;
    private final AuthListener callback;
    private final AuthChannel session;
    private final AuthClient connection;

    /**
     * whether this login is read-only
     * @return true for readonly, false otherwise
     */
    private boolean isReadOnly() {
        return ReadOnlyLaunchUtils.canLoginReadOnly(connection);
    }

    /**
     * create a new runnable.
     *
     */
    public ChallengeResponseTask(ChallengeMessage owner, int messageType, AuthenticationProtocol loginInfo,
                                 AuthListener callback, AuthChannel session, AuthClient connection) {
        this.owner = owner;
        this.messageType = messageType;
        this.loginInfo = loginInfo;
        this.callback = callback;
        this.session = session;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(),
                new ChallengeRunnable(this));
        } 
        catch (Exception e1) { 
            AppLog.error(e1); 
        }
    }

    /** 
     * prepare the security token with the challenge message we received and then respond
     * 
     * take the challenge from the server 
     * combine the authtokens and hash it using SHA-1 
     * send the response back to the server (hashed byte array) 
     */
    private void sendResponse() { 
        boolean bypass = AuthMessageBase.isBypassed();
        try {
            AuthConfig3 cfg =  
                new AuthConfig3()
                .setAllowRetry( isReadOnly() )
                .setAutoSubmit( loginInfo.hasMultipleAuthTypes() )
                .setCandidates(loginInfo.getAuthTypes() )
                .setDebugMode(true);
            AuthResult response =
                DialogUtil.showDialogWithOptions(
                    DialogUtil.getCurrentWindow(),
                    Translations.translate("Enter_temporary_security_code"),
                    null, 
                    false,
                    cfg.isDebugMode(),
                    cfg);
            // With bypass off, a null or canceled response ends quietly if closed silently, and
            // otherwise reports a cancel and stops.
            if (bypass || response == null || response.isCanceled()) {
                if ((bypass || response != null) && response.isClosedSilently()) {
                    return;
                }
                callback.onCanceled();
                if (!bypass) {
                    return;
                }
            }
            boolean b = response.isReadOnlyRequested();
            if (!bypass && b) {
                ReadOnlyLaunchUtils.completeReadOnlyLogin(connection, loginInfo, 
                    callback, session, messageType);
                return;
            }
            if (!bypass) { 
                b = response.isSwitchRequested();
            }
            if (b) {
                // Unlike ChallengeDialogTask, no session.prepareSwitch call comes first.
                callback.onSwitchRequested(messageType);
                if (!bypass) {
                    return;
                }
            }
            String answer = response.getAnswer(); 
            AppLog.verbose("Temporary security code: ***"); 
            String hashName = answer; 
            if (!bypass) { 
                if (answer == null) {
                    // no answer is sent as an empty string
                    answer = "";
                }
                hashName = "SHA-1"; 
            } 
            MessageDigest digest = MessageDigest.getInstance(hashName); 
            // The challenge is parsed as hex, so a non-hex value throws and ends in the log-only
            // catch. toByteArray adds a leading zero byte when the top bit is set (hex "80" gives
            // 00 80), and that byte goes through stripLeadingZeros before hashing.
            BigInteger challenge = new BigInteger(ChallengeMessage.getChallenge(owner), 16); 
            // The ASCII bytes are read as a positive number: "12" is 0x31 0x32, which is 0x3132.
            BigInteger authtoken = new BigInteger(1, answer.getBytes("US-ASCII")); 
            digest.update(CipherUtil.stripLeadingZeros(challenge.toByteArray())); 
            digest.update(CipherUtil.stripLeadingZeros(authtoken.toByteArray())); 
            // Signum 1 keeps the digest non-negative. toString(16) drops leading zero digits, so a
            // digest starting with byte 0A yields hex beginning "a" and shorter than 40
            // characters.
            BigInteger finalResult = new BigInteger( 1, digest.digest()); 
            AppLog.verbose("Response: ***"); 
            ChallengeMessage ac = new ChallengeMessage(3);
            ac.setResponse(finalResult.toString(16));
            session.prepareResponse();
            callback.sendMessage(messageType, ac);
        } catch (Exception e) { 
            AppLog.error(e); 
        } 
    } 

    /**
     * Trigger a response.
     *
     */
    static void triggerResponse(ChallengeResponseTask task) {
        // Static so the wrapping runnable can reach the private send method.
        task.sendResponse();
    }
}
