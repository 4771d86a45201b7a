package obtator.jauthentication;

import java.math.BigInteger;

/**
 * Starts the binary-message authentication of a handler.
 */
class StartAuthTask implements Runnable {

    final AuthenticationHandler handler;

    final int msgId;

    final int version;

    final AuthParams authParams;

    final BigInteger pc;

    final AuthChannel channel;

    StartAuthTask(AuthenticationHandler handler, int msgId, int version, AuthParams authParams, BigInteger pc,
            AuthChannel channel) {
        this.handler = handler;
        this.msgId = msgId;
        this.version = version;
        this.authParams = authParams;
        this.pc = pc;
        this.channel = channel;
    }

    @Override
    public void run() {
        AuthenticationHandler.accessStartXyzAuthentication(this.handler, this.msgId, this.version, this.authParams,
                this.pc, this.channel);
    }
}
