package obtator.jauthentication;

import obtator.jauthentication.crypt.CryptKey;

/**
 * Receives the NS messages AuthMessageDecoder.dispatchNsMessage decodes, one callback per type.
 */
interface AuthCallbacks {

    int getCipherVersion();

    void onSecureConnectionStart(NsMessageContext message);

    void onUnexpectedSecureMessage(NsMessageContext message);

    void onSecureError(NsMessageContext message);

    void onAuthStart(NsMessageContext message);

    void onErrorResponse(NsMessageContext message);

    void onRedirect(NsMessageContext message);

    void onBackupHost(NsMessageContext message);

    void onConnectResponse(NsMessageContext message);

    void onFixStart(NsMessageContext message);

    void onMiscUrlResponse(NsMessageContext message);

    void onTestRequest(NsMessageContext message);

    void onUnknownMessage(NsMessageContext message);

    void onDone();

    CryptKey getDecryptor();

    CryptKey getEncryptor();
}
