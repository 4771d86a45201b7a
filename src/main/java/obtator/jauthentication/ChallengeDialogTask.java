/*
 * Shows a challenge prompt for an AuthenticationMessage and turns the user's reply into a
 * follow-up message on the listener. run closes the current window tree and passes a
 * DialogRunnable wrapping this task; triggerDialog is the static entry point that reaches the
 * private showChallengeDialog. That method works out from the challenge text and the token subtype
 * which dialog and attempt limits to use, then shows an SMS code dialog, the general options
 * dialog, or both. Every result goes through onResponse, which cancels, completes a read-only
 * login, requests a switch, or sends the answer under the original message type.
 */
package obtator.jauthentication;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import obtator.autoupdate.InstallerType;
import obtator.jclient.ClientEvent;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.ji18n.Translations;
import obtator.trader.common.url.LinkTarget;

/**
 * Shows the challenge dialog for an authentication message and sends the
 * answer back to the connection.
 *
 */
class ChallengeDialogTask implements Runnable {

    /**
     * Supplies the challenge text and the SMS flag that drive the dialog choice.
     */
    final AuthenticationMessage owner;
    
    /**
     * Passed back unchanged on every sendMessage, onSwitchRequested and read-only completion.
     */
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
    
    public ChallengeDialogTask(AuthenticationMessage owner, int messageType, AuthenticationProtocol loginInfo,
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
            // Failures here are only logged; the callback is not told.
            DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(), new DialogRunnable(this));
        } catch (Exception e1) { 
            AppLog.error(e1); 
        }
    }

    /**
     * show a security challenge dialog, then send a response or failure to the
     * connection 
     */
    private void showChallengeDialog() {
        boolean p = AuthMessageBase.isProduction();
        try {
            boolean isIbKey = false, imToken = false, isTwoFactoryActivity = false;
            isIbKey = AppLog.hasText(AuthenticationMessage.getChallenge(owner));
            // In production, a challenge counts only if exactly six characters remain after
            // trimming and removing spaces: "123 456" becomes "123456" and qualifies, "12345" does
            // not.
            if (p) isIbKey = isIbKey ? AppLog.trimToEmpty(AuthenticationMessage.getChallenge(owner)).replaceAll(" ", "").length() == 6 : false;
            int tokenType = loginInfo.getTokenSubType();
            // Production counts only subtype 2; otherwise any non-zero subtype counts.
            if (p) {
                imToken = tokenType == 2;
            } else {
                imToken = tokenType != 0;
            }
            boolean isIbKeyOrImToken = isIbKey;
            if (p) if (isIbKey || imToken) isIbKeyOrImToken = true;
            String msg = Translations.translate("Challenge") + ": " + AuthenticationMessage.getChallenge(owner); 
            if (p) if (imToken) StringUtils.getInstance().getEventSink().fire(ClientEvent.IM_TOKEN);
            if (p) {
                // In production, two-factor handling depends on V5_2_A matching the protocol
                // version and subtype; otherwise it mirrors imToken.
                isTwoFactoryActivity = TokenProtocolVersion.V5_2_A.matches( loginInfo.getProtocolVersion(), loginInfo.getTokenSubType() );
            } else {
                isTwoFactoryActivity = imToken;
            }
            
            // show a box for response
            AuthConfig3 cfg =
                new AuthConfig3()
                    .setAllowRetry( isReadOnly() )
                    .setAutoSubmit( loginInfo.hasMultipleAuthTypes() )
                    .setCandidates(loginInfo.getAuthTypes() );
            
            boolean installer = InstallerType.getInstance().isInstall4jWhiteLabeled();
            // In production the white-label flag is true only for an installer that is not
            // white-labeled when there is no two-factor activity.
            if (p) installer = !installer && !isTwoFactoryActivity;
            cfg = cfg.setWhiteLabel( installer );
            if (p) if (isTwoFactoryActivity)
            {
                cfg.setMaxAttempts(4);
                cfg.setMaxAttempts(4);
            }
            // Outside production the retry limit is always 4; in production it is 4 only with
            // two-factor activity, which also sets max attempts to 4.
            if (!p || isTwoFactoryActivity) cfg.setRetryLimit(4);
            
            Window hostedWindow = DialogUtil.getCurrentWindow();
            boolean useSmsDialog = AuthenticationMessage.isDsaViaSms(owner);
            // In production the SMS dialog also requires a six-character challenge or an IM token.
            if (p) useSmsDialog = useSmsDialog && isIbKeyOrImToken;
            if (useSmsDialog) { 
                cfg.setChallenge(AuthenticationMessage.getChallenge(owner));
                SmsCodeDialog mobileAuthDialog = SmsCodeDialog.create(hostedWindow, cfg);
                // An embedded dialog in production is awaited on a background task so this thread
                // does not block, and failures are logged. Otherwise createResult's value is
                // handled at once.
                if (p && mobileAuthDialog.isEmbedded()) {
                    CompletableFuture
                        .runAsync(() -> watchResponse(mobileAuthDialog))
                        .whenComplete(AppLog::logFailure);
                } else {
                    onResponse(mobileAuthDialog.createResult());
                }
                // Outside production the code falls through and the options dialog is shown as
                // well, so onResponse can run twice.
                if (p) return;
            }            
            AuthResult response =
                DialogUtil.showDialogWithOptions(
                    hostedWindow,
                    msg,
                    LinkTarget.CHALLENGE_HELP, 
                    isIbKeyOrImToken,
                    isIbKeyOrImToken,
                    cfg);

            onResponse (response);
        } 
        catch (Exception e1) { 
            // Any failure while building or showing a dialog is reported to the callback as a
            // cancel.
            AppLog.error(e1); 
            callback.onCanceled();
        } 
    }
    
    /**
     * With bypass off, a null or canceled response ends quietly if it was closed silently, and
     * otherwise calls onCanceled. A read-only request completes a read-only login instead. The
     * session is prepared before each callback: prepareSwitch before onSwitchRequested, and
     * prepareResponse before sendMessage.
     */
    public void onResponse (AuthResult response) 
    {
        boolean bypass = AuthMessageBase.isBypassed();
        AuthenticationMessage ac = null;
        if (bypass || response == null || response.isCanceled()) {
            if ((bypass || response != null) && response.isClosedSilently()) {
                return;
            }
            callback.onCanceled();
            if (!bypass) return;
        }
        boolean b = response.isReadOnlyRequested();
        if (!bypass) {
            if (b) {
                ReadOnlyLaunchUtils.completeReadOnlyLogin(connection, loginInfo, 
                    callback, session, messageType);
                return;
            }
            b = response.isSwitchRequested();
        }
        if (b) {
            session.prepareSwitch();
            callback.onSwitchRequested(messageType);
            if (!bypass) return;
        }
        String answer = response.getAnswer(); 
        AppLog.verbose("Response: ***");
        if (!bypass) if (answer == null) {
            answer = "";
        }
        
        // A null answer has already become "" here, so the token is never null when bypass is off.
        ac = new AuthenticationMessage(3);
        ac.setToken(answer);
        session.prepareResponse();
        callback.sendMessage(messageType, ac);        
    }    
    
    private void watchResponse (SmsCodeDialog mobileAuthDialog)
    {   
        // When bypass is off, a failed future passes a null result, which onResponse treats as a
        // cancel; the throwable itself is ignored.
        mobileAuthDialog.awaitResult().whenComplete(this::onResponseError);
    }    
    
    private void onResponseError(AuthResult ar, Throwable err) 
    {
        onResponse(ar);
    }
    
    /**
     * Trigger a show challenge dialog
     *
     */
    static void triggerDialog(ChallengeDialogTask task) {
        // Static so the wrapping runnable can reach the private dialog method.
        task.showChallengeDialog();
    }
}
