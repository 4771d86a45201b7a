/*
 * Reacts to the events of an authentication exchange for one AuthenticationHandler, reaching its
 * protocol, messenger, login context and logger through the handler's static access methods.
 * Responses are relayed through the handler's send method and acknowledged, and once the protocol
 * reports itself active the outcome either copies the protocol's session token and pc onto the
 * handler or clears them. Errors and cancels go through clearAuthState, which stops the messenger
 * and tells the login context that authentication is done. When the protocol offers several auth
 * types and the messenger's pickup is not empty, a selection dialog runs on the Swing event thread
 * and restarts token authentication with the chosen version.
 */
package obtator.jauthentication;

import javax.swing.SwingUtilities;

import obtator.feature.telemetry.LoginTelemetry;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jsetting.IniFile;

class AuthenticationCallback implements AuthListener {

    /**
     * The handler whose session token and pc this callback sets or clears; every other
     * collaborator is reached through its static accessors.
     */
    final AuthenticationHandler authHandler;

    AuthenticationCallback(AuthenticationHandler authHandler) {
        this.authHandler = authHandler;
    }

    @Override
    public void onResponse(int sequence, AuthMessage responseMessage) {
        // When isPrimary() is true nothing is relayed or acknowledged: a non-zero response
        // sequence copies token and pc and notifies the context, and clearAuthState then runs on
        // both branches.
        if (ObfuscationFlags.isPrimary()) {
            if (responseMessage.sequence != 0) {
                authHandler.setSessionToken(AuthenticationHandler.accessProtocol(authHandler).getSessionToken());
                authHandler.setPc(AuthenticationHandler.accessProtocol(authHandler).getPc());
                AuthenticationHandler.accessLoginContext(this.authHandler).onAuthenticationCompleted();
            }
            this.clearAuthState();
            return;
        }
        // A null response skips relaying but still reaches the active check below.
        if (responseMessage != null) {
            AuthenticationHandler.accessSendXyzMessage(authHandler, sequence, responseMessage);
            // Ping messages and messages whose sequence is 781 are relayed without an
            // acknowledgement.
            if (responseMessage.sequence != PingMessage.MESSAGE_ID && responseMessage.sequence != 781) {
                AuthenticationHandler.accessMessenger(authHandler).acknowledge();
            }
        }
        // Until the protocol is marked active (the server's finish) the exchange stays open, so
        // return without clearing state and wait for the next response.
        if (!AuthenticationHandler.accessProtocol(authHandler).getActive()) {
            return;
        }
        AuthenticationHandler.accessLogger().info("Authentication completed.");
        // The login is recorded only when the bridge is not connected.
        if (!ServerBridgeLocator.getBridge().isLive()) {
            LoginTelemetry.getCurrentRecord()
                    .onAuthenticationCompleted(AuthenticationHandler.accessProtocol(authHandler).getStage(),
                            AuthenticationHandler.accessProtocol(authHandler).getAuthenticated());
        }
        // An authenticated login keeps the protocol's session token and pc on the handler.
        // Interactive logins with a non-empty pickup finish later, through the dialog.
        if (AuthenticationHandler.accessProtocol(authHandler).getAuthenticated()) {
            authHandler.setSessionToken(AuthenticationHandler.accessProtocol(authHandler).getSessionToken());
            authHandler.setPc(AuthenticationHandler.accessProtocol(authHandler).getPc());
            if (AuthenticationHandler.accessProtocol(authHandler).hasMultipleAuthTypes()
                    && !AuthenticationHandler.accessMessenger(authHandler).getPickup().isEmpty()) {
                this.startAuthDialog(sequence);
                return;
            }
            // Without the dialog, success notifies the context while leaving token and pc set,
            // unlike clearAuthState.
            AuthenticationHandler.accessLoginContext(this.authHandler).onAuthenticationCompleted();
            return;
        }
        // A finished exchange that is not authenticated leaves the handler with no token or pc.
        this.clearAuthState();
    }


    @Override
    public void onCanceled() {
        // Clears the handler and notifies the context before the messenger cancels; the dialog
        // code calls this on each abort path.
        clearAuthState();
        AuthenticationHandler.accessMessenger(authHandler).cancel();

    }

    @Override
    public void onSwitchRequested(int sequence) {
        startAuthDialog(sequence);
    }

    /**
     * The messenger is flushed at once, while the dialog work is queued on the Swing event thread
     * with invokeLater, so this returns before any dialog shows.
     */
    public void startAuthDialog(int sequence) {
        AuthenticationHandler.accessLoginContext(authHandler).getMessenger().flush();
        SwingUtilities.invokeLater(() -> this.runAuthInBackground(sequence));
    }

    /**
     * Leaves the handler with no session token or pc, stops the sender and notifies the
     * context. Every failure and abort path goes through here.
     */
    private void clearAuthState() {
        authHandler.setSessionToken(null);
        authHandler.setPc(null);
        AuthenticationHandler.accessMessenger(authHandler).stop();
        AuthenticationHandler.accessLoginContext(authHandler).onAuthenticationCompleted();
    }

    /**
     * Both flags are turned off before read-only completion and before a new token authentication
     * starts, so values from an earlier attempt are not reused.
     */
    private void resetAuthFlags() {
        AuthenticationHandler.accessProtocol(authHandler).setLongPwdAllowed(false);
        AuthenticationHandler.accessProtocol(authHandler).setCtciOverride(false);

    }

    @Override
    public void sendMessage(int sequence, AuthMessage message) {
        AuthenticationHandler.accessSendXyzMessage(authHandler, sequence, message);
    }

    @Override
    public void onAuthFinished(int sequence, AuthMessage finishMessage) {
        // A finish message takes the same path as an ordinary response, so completion is still
        // decided by the protocol's active flag.
        onResponse(sequence, finishMessage);
    }

    @Override
    public void onRequest(int sequence) {
        AuthenticationHandler.accessMessenger(authHandler).sendAuthRequest(sequence);
    }

    @Override
    public void notifyProgress(int sequence) {
        AuthenticationHandler.accessMessenger(authHandler).sendProgress(sequence);
    }

    @Override
    public void onError(int sequence, String errorMsg) {
        // State is cleared before the error is reported to the messenger with its sequence.
        this.clearAuthState();
        AuthenticationHandler.accessMessenger(authHandler).reportError(sequence, errorMsg);
    }


    /**
     * Exceptions are logged, not rethrown, so the event thread carries on; the login is then
     * cancelled.
     */
    private void runAuthInBackground(int sequence) {
        try {
            Runnable runnable = () -> this.performAuthentication(sequence);
            // The current window tree is closed first; performAuthentication runs only afterwards,
            // through closeWindowTreeThen.
            DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(), runnable);
        } catch (Exception e) {
            onCanceled();
            AuthenticationHandler.accessLogger().catching(e);
        }
    }

    private void performAuthentication(int sequence) {
        // The version last stored for this user name becomes the dialog's preselected candidate; a
        // selection below writes the new choice back.
        final TokenProtocolVersion dialogDefaultVersion = IniFile
                .getAuthToken(AuthenticationHandler.accessLoginParams(this.authHandler).getUserName());
        final AuthConfig3 dialogParams = new AuthConfig3()
                .setCandidates(AuthenticationHandler.accessProtocol(authHandler).getAuthTypes())
                .setAutoSubmit(false)
                .setReadOnly(ReadOnlyLaunchUtils.canLoginReadOnly(AuthenticationHandler.accessMessenger(authHandler)))
                .setDefaultCandidate(dialogDefaultVersion)
                .setWhiteLabel(false);
        AccountSelectionDialog dialog = AccountSelectionDialog.create(DialogUtil.getCurrentWindow(), dialogParams);

        // Read once; when set, each abort branch below returns right after acting, and when clear
        // the code falls through to the next step.
        final boolean secondary = ObfuscationFlags.isSecondary();
        final AuthResult authResult = dialog.createResult();
        final TokenProtocolVersion selected = dialog.getSelected();
        final boolean confirmed;
        // With the secondary flag, a result that was not closed silently takes its read-only
        // choice directly.
        if (secondary && authResult != null && !authResult.isClosedSilently()) {
            confirmed = authResult.isReadOnlyRequested();
        } else {
            // Otherwise a result not marked canceled cancels the login; without the secondary flag
            // the code goes on, logs the dismissal and still reads the read-only choice.
            if (!authResult.isCanceled()) {
                onCanceled();
                if (secondary) {
                    return;
                }
            }
            AuthenticationHandler.accessLogger().info("BaseAuthenticationHandler: System dismissed SelectAuthDialog without action.");
            if (secondary) {
                return;
            }
            confirmed = authResult.isReadOnlyRequested();
        }
        // A read-only request finishes the login through ReadOnlyLaunchUtils with the handler's
        // messenger, protocol, listener and session.
        if (confirmed) {
            this.resetAuthFlags();
            ReadOnlyLaunchUtils.completeReadOnlyLogin(AuthenticationHandler.accessMessenger(authHandler),
                    AuthenticationHandler.accessProtocol(authHandler),
                    AuthenticationHandler.accessListener(authHandler),
                    AuthenticationHandler.accessLoginContext(authHandler).getSession(),
                    sequence);
            if (secondary) {
                return;
            }
        }
        // The selected version is saved for the user, and its major, minor and suffix become the
        // protocol's stage, token subtype and account name before token authentication restarts
        // with this callback as listener.
        if (selected != null) {
            IniFile.setAuthToken(AuthenticationHandler.accessLoginParams(authHandler).getUserName(), selected);
            AuthenticationHandler.accessProtocol(authHandler).setStage(selected.getMajor());
            AuthenticationHandler.accessProtocol(authHandler).setTokenSubType(selected.getMinor());
            AuthenticationHandler.accessProtocol(authHandler).setAccountName(selected.getSuffix());
            this.resetAuthFlags();
            try {
                AuthenticationHandler.accessProtocol(authHandler).startTokenAuthentication(
                        sequence, this, AuthenticationHandler.accessLoginContext(authHandler).getSession(), AuthenticationHandler.accessMessenger(authHandler));
                // Returning leaves the login open; the protocol reports back through this
                // callback's methods.
                return;
            } catch (Exception e) {
                onCanceled();
                AuthenticationHandler.accessLogger().catching(e);
                if (secondary) {
                    return;
                }
            }
        }
        // Reached with no selection, or without the secondary flag after an earlier abort, so
        // onCanceled can run more than once on such paths.
        onCanceled();
        AuthenticationHandler.accessLogger().info("BaseAuthenticationHandler: No selection in SelectAuthDialog, aborting login.");
    }
}
