package obtator.jclient;

/**
 * Per-thread login step times, starting at the time the thread first logs.
 */
class ThreadTimestampLocal extends ThreadLocal<ThreadTimestamp> {

    final LoginDelayReporter owner;

    ThreadTimestampLocal(LoginDelayReporter owner) {
        this.owner = owner;
    }

    @Override
    protected ThreadTimestamp initialValue() {
        return new ThreadTimestamp(System.currentTimeMillis());
    }
}
