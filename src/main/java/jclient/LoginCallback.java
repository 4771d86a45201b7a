package jclient;

/**
 * The user's answer to the SSL prompt.
 */
interface LoginCallback {

    void onUserReconnectWithSsl();

    void onUserTerminateLogin();
}
