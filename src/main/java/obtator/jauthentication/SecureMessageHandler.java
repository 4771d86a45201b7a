/*
 * Handles the server messages of a secure-connection handshake for one AuthenticatedConnection,
 * reading and updating its cipher, keys, state and output flag through that class's static
 * helpers. Most callbacks only log the message. The connection-start message installs session
 * encryptor and decryptor keys and ends in onSuccess or onFailure. Error replies end in onFailure,
 * or in onProceed when a secure error allows it. The three runnables supplied by the creator are
 * the only way results leave this handler.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.AuthResult;
import obtator.jauthentication.crypt.CryptFactory;
import obtator.jauthentication.crypt.CryptKey;

class SecureMessageHandler implements AuthCallbacks {
    final Runnable onSuccess;
    final Runnable onFailure;
    final Runnable onProceed;
    final AuthenticatedConnection cipherContext;

    SecureMessageHandler(AuthenticatedConnection cipherContext, Runnable onSuccess, Runnable onFailure, Runnable onProceed) {
        this.cipherContext = cipherContext;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onProceed = onProceed;
    }

    @Override
    public int getCipherVersion() {
        return cipherContext.getPort();
    }

    @Override
    public void onUnknownMessage(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Unknown message in: {}", message);
    }

    @Override
    public void onTestRequest(NsMessageContext ctx) {
        AuthenticatedConnection.getLogger().info("Received NS_TEST_REQUEST");
    }

    @Override
    public void onUnexpectedSecureMessage(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_SECURE_MESSAGE in unexpected context: {}", message);
    }

    @Override
    public void onSecureConnectionStart(NsMessageContext message) {
        // Outside production mode none of the steps below run, and the method ends in onFailure.
        if (AuthMessageBase.isProduction()) {
            // A negative marker index skips to the parse-error log and onFailure.
            if (message.getMarkerIndex() >= 0) {
                // The argument must be a decimal int; otherwise parseInt throws before any
                // callback runs.
                AuthenticatedConnection.updateState(cipherContext, Integer.parseInt(message.getArgument()));
                // The key text starts right after the marker: markerIndex 3 with a one-character
                // marker takes the text from index 4 on.
                String key = message.getText().substring(message.getMarkerIndex() + message.getMarker().length());
                AuthResult r = AuthenticatedConnection.cipherOf(cipherContext).decrypt(key);
                if (AuthMessageBase.isProduction()) {
                    if (r.isSuccess()) {
                        // Both directions are wrapped from the same cipher after a successful
                        // decrypt, with true building the encryptor and false the decryptor.
                        AuthenticatedConnection.updateEncryptKey(cipherContext, CryptFactory.wrapSession(AuthenticatedConnection.cipherOf(cipherContext), true));
                        AuthenticatedConnection.updateDecryptKey(cipherContext, CryptFactory.wrapSession(AuthenticatedConnection.cipherOf(cipherContext), false));
                        if (AuthMessageBase.isProduction()) {
                            // The decryptor is checked only when the encryptor is valid; either
                            // one failing disables output, yet onSuccess still runs afterwards.
                            if (!AuthenticatedConnection.encryptKeyOf(cipherContext).isValid()) {
                                AuthenticatedConnection.getLogger().error("Decryptor or Encryptor is not valid");
                                AuthenticatedConnection.updateOutputEnabled(cipherContext, false);
                            } else {
                                if (AuthMessageBase.isProduction()) {
                                    if (!AuthenticatedConnection.decryptKeyOf(cipherContext).isValid()) {
                                        AuthenticatedConnection.getLogger().error("Decryptor or Encryptor is not valid");
                                        AuthenticatedConnection.updateOutputEnabled(cipherContext, false);
                                    }
                                }
                            }
                        }
                        onSuccess.run();
                        if (!AuthMessageBase.isProduction()) {
                            AuthenticatedConnection.getLogger().error("Cannot init CipherContext for: {}", message);
                            onFailure.run();
                        }
                    } else {
                        AuthenticatedConnection.getLogger().error("Cannot init CipherContext for: {}", message);
                        onFailure.run();
                    }
                } else {
                    onFailure.run();
                }
                // In production every path through the decrypt branch returns here, so the
                // parse-error log below is reached only when the marker is missing.
                if (AuthMessageBase.isProduction()) {
                    return;
                }
            }

            AuthenticatedConnection.getLogger().error("Cannot parse NS_SECURE_CONNECTION_START for: {}", message);
        }
        onFailure.run();
    }


    @Override
    public void onSecureError(NsMessageContext message) {
        // Reads two tokens in order: the error text, then a flag where only "1" allows proceeding.
        String errMsg = message.getTokenizer().nextToken();
        boolean testMode = AuthMessageBase.isTestMode();
        boolean okToProceed = "1".equals(message.getTokenizer().nextToken());
        AuthenticatedConnection.getLogger().info("NS_SECURE_ERROR: {}; okToProceed: {}", errMsg, okToProceed);
        // Outside test mode exactly one of onProceed or onFailure runs. In test mode the flag is
        // ignored and onFailure always runs.
        if (!testMode) {
            if (okToProceed) {
                onProceed.run();
            } else {
                onFailure.run();
                return;
            }
        }
        if (!testMode) {
            return;
        }
        onFailure.run();
    }

    @Override
    public void onRedirect(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_REDIRECT in unexpected context: {}", message);
    }

    @Override
    public void onMiscUrlResponse(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_MISC_URL_RESPONSE in unexpected context: {}", message);
    }

    @Override
    public void onFixStart(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_FIX_START in unexpected context: {}", message);
    }

    @Override
    public void onErrorResponse(NsMessageContext message) {
        // A non-numeric first token makes parseInt throw, so neither the log line nor onFailure
        // runs.
        int errorType = Integer.parseInt(message.getTokenizer().nextToken());
        String errorMsg = message.getTokenizer().nextToken();
        AuthenticatedConnection.getLogger().info("Received NS_ERROR_RESPONSE type={} msg={}", errorType, errorMsg);
        onFailure.run();
    }

    @Override
    public void onConnectResponse(NsMessageContext message) {
        AuthenticatedConnection.getLogger().info("Received NS_CONNECT_RESPONSE");
    }

    @Override
    public void onBackupHost(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_BACKUP_HOST in unexpected context: {}", message);
    }

    @Override
    public void onAuthStart(NsMessageContext message) {
        AuthenticatedConnection.getLogger().warn("Received NS_AUTH_START in unexpected context: {}", message);
    }

    @Override
    public void onDone() {
    }

    /**
     * Both key getters return whatever keys onSecureConnectionStart last stored on the connection.
     */
    @Override
    public CryptKey getDecryptor() {
        return AuthenticatedConnection.decryptKeyOf(cipherContext);
    }

    @Override
    public CryptKey getEncryptor() {
        return AuthenticatedConnection.encryptKeyOf(cipherContext);
    }
}
