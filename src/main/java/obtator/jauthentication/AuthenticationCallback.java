package obtator.jauthentication;

import javax.swing.SwingUtilities;

import obtator.feature.telemetry.LoginTelemetry;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jsetting.IniFile;

/**
 * Drives one authentication exchange for its handler. Requests and progress go to the sender;
 * every ending path calls onAuthenticationCompleted on the context.
 */
class AuthenticationCallback implements AuthListener {

    final AuthenticationHandler authHandler;

    AuthenticationCallback(AuthenticationHandler authHandler) {
        this.authHandler = authHandler;
    }

    @Override
    public void handleResponse(int sequence, AuthMessage responseMessage) {
        // With isPrimary set, the response is not processed. A nonzero msgId first adopts the
        // protocol's login params and listener, then clearAuthState runs on both branches.
        if (ObfuscationFlags.isPrimary()) {
            if (responseMessage.msgId != 0) {
                authHandler.setLoginState(AuthenticationHandler.getProtocolOf(authHandler).getLoginParams());
                authHandler.setPc(AuthenticationHandler.getProtocolOf(authHandler).getListener());
                AuthenticationHandler.getContextOf(this.authHandler).onAuthenticationCompleted();
            }
            this.clearAuthState();
            return;
        }
        if (responseMessage != null) {
            AuthenticationHandler.processResponse(authHandler, sequence, responseMessage);
            // Messages 772 and 781 are processed but not acknowledged; every other non-null
            // response is.
            if (responseMessage.msgId != 772 && responseMessage.msgId != 781) {
                AuthenticationHandler.getSenderOf(authHandler).acknowledge();
            }
        }
        // Until the permanent token is valid the exchange stays open, so return without clearing
        // state and wait for the next response.
        if (!AuthenticationHandler.getProtocolOf(authHandler).isPermTokenValid()) {
            return;
        }
        AuthenticationHandler.getLogger().info("Authentication completed.");
        // clearSessionTokens is evaluated as an argument, so its side effect happens only when the
        // bridge is not connected.
        if (!ServerBridgeLocator.getInstance().isConnected()) {
            LoginTelemetry.getCurrentRecord()
                    .recordLogin(AuthenticationHandler.getProtocolOf(authHandler).clearSessionTokens(),
                            AuthenticationHandler.getProtocolOf(authHandler).isPendingLogin());
        }
        // A pending login keeps the protocol's params and listener on the handler. Interactive
        // logins with a non-empty pickup finish later, through the dialog.
        if (AuthenticationHandler.getProtocolOf(authHandler).isPendingLogin()) {
            authHandler.setLoginState(AuthenticationHandler.getProtocolOf(authHandler).getLoginParams());
            authHandler.setPc(AuthenticationHandler.getProtocolOf(authHandler).getListener());
            if (AuthenticationHandler.getProtocolOf(authHandler).isInteractive()
                    && !AuthenticationHandler.getSenderOf(authHandler).getPickup().isEmpty()) {
                this.startAuthDialog(sequence);
                return;
            }
            AuthenticationHandler.getContextOf(this.authHandler).onAuthenticationCompleted();
            return;
        }
        // The token is valid but there is no pending login to hand off, so state is dropped.
        this.clearAuthState();
    }


    @Override
    public void abort() {
        clearAuthState();
        AuthenticationHandler.getSenderOf(authHandler).cancel();

    }

    @Override
    public void retryAuth(int sequence) {
        startAuthDialog(sequence);
    }

    /**
     * Flush queued messages before the dialog opens; the dialog work is posted to the Swing event
     * thread.
     */
    public void startAuthDialog(int sequence) {
        AuthenticationHandler.getContextOf(authHandler).getMessenger().flush();
        SwingUtilities.invokeLater(() -> this.runAuthInBackground(sequence));
    }

    /**
     * Leaves the handler with no login state or listener, stops the sender and notifies the
     * context. Every failure and abort path goes through here.
     */
    private void clearAuthState() {
        authHandler.setLoginState(null);
        authHandler.setPc(null);
        AuthenticationHandler.getSenderOf(authHandler).stop();
        AuthenticationHandler.getContextOf(authHandler).onAuthenticationCompleted();
    }

    /**
     * Cleared before each new attempt so flags from an earlier attempt do not carry over.
     */
    private void resetAuthFlags() {
        AuthenticationHandler.getProtocolOf(authHandler).setLongPwdAllowed(false);
        AuthenticationHandler.getProtocolOf(authHandler).setCtciOverride(false);

    }

    @Override
    public void onRequest(int sequence) {
        AuthenticationHandler.getSenderOf(authHandler).sendAuthRequest(sequence);
    }

    @Override
    public void notifyProgress(int sequence) {
        AuthenticationHandler.getSenderOf(authHandler).sendProgress(sequence);
    }

    @Override
    public void failAuthentication(int sequence, String errorMsg) {
        this.clearAuthState();
        AuthenticationHandler.getSenderOf(authHandler).reportFailure(sequence, errorMsg);
    }


    /**
     * Exceptions are logged, not rethrown, so the event thread carries on and the login stays
     * where it was.
     */
    private void runAuthInBackground(int sequence) {
        try {
            Runnable runnable = () -> this.performAuthentication(sequence);
            DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(), runnable);
        } catch (Exception e) {
            AuthenticationHandler.getLogger().catching(e);
        }
    }

    private void performAuthentication(int sequence) {
        // The dialog defaults to the version last stored for this login name.
        final TokenProtocolVersion dialogDefaultVersion = IniFile
                .getTokenProtocolVersion(AuthenticationHandler.getLoginParamsOf(this.authHandler).getName());
        final DialogParams dialogParams = new DialogParams()
                .setCandidates(ReadOnlyLaunchUtils.canLoginReadOnly(AuthenticationHandler.getSenderOf(authHandler)))
                .setAutoSubmit(false)
                .setTag(AuthenticationHandler.getProtocolOf(authHandler).getLoginCandidates())
                .setDefaultCandidate(dialogDefaultVersion)
                .setWhiteLabel(false);
        AccountSelectionDialog dialog = AccountSelectionDialog.create(DialogUtil.getCurrentWindow(), dialogParams);

        final boolean secondary = ObfuscationFlags.isSecondary();
        final AuthResult authResult = dialog.getResult();
        final TokenProtocolVersion selected = dialog.getSelected();
        final boolean confirmed;
        // In secondary mode, only a non-null, unconfirmed result gets past this block; every other
        // secondary result returns below.
        if (secondary && authResult != null && !authResult.isConfirmed()) {
            confirmed = authResult.isAborted();
        } else {
            // Outside secondary mode, abort here does not stop the steps that follow.
            if (!authResult.isCancelled()) {
                abort();
                if (secondary) {
                    return;
                }
            }
            AuthenticationHandler.getLogger().info("BaseAuthenticationHandler: System dismissed SelectAuthDialog without action.");
            if (secondary) {
                return;
            }
            confirmed = authResult.isAborted();
        }
        // After a read-only login, non-secondary flow still goes on to version handling.
        if (confirmed) {
            this.resetAuthFlags();
            ReadOnlyLaunchUtils.completeReadOnlyLogin(AuthenticationHandler.getSenderOf(authHandler),
                    AuthenticationHandler.getProtocolOf(authHandler),
                    AuthenticationHandler.getListenerOf(authHandler),
                    AuthenticationHandler.getContextOf(authHandler).getMessenger(),
                    sequence);
            if (secondary) {
                return;
            }
        }
        if (selected != null) {
            // Saved per login name before the protocol fields are set, so the next dialog defaults
            // to this choice.
            IniFile.setTokenVersion(AuthenticationHandler.getLoginParamsOf(authHandler).getName(), selected);
            AuthenticationHandler.getProtocolOf(authHandler).setProtocolMajor(selected.getMajor());
            AuthenticationHandler.getProtocolOf(authHandler).setProtocolMinor(selected.getMinor());
            AuthenticationHandler.getProtocolOf(authHandler).setProtocolSuffix(selected.getSuffix());
            this.resetAuthFlags();
            try {
                // The protocol calls back into this callback, so later responses arrive at
                // handleResponse.
                AuthenticationHandler.getProtocolOf(authHandler).startSelection(
                        sequence, this, AuthenticationHandler.getContextOf(authHandler).getMessenger(), AuthenticationHandler.getSenderOf(authHandler));
                return;
            } catch (Exception e) {
                abort();
                AuthenticationHandler.getLogger().catching(e);
                if (secondary) {
                    return;
                }
            }
        }
        // Reached when nothing was selected, or outside secondary mode after earlier branches fell
        // through.
        abort();
        AuthenticationHandler.getLogger().info("BaseAuthenticationHandler: No selection in SelectAuthDialog, aborting login.");
    }
}
