package obtator.jauthentication;

/**
 * What the user did in an authentication dialog: the answer typed, or a cancel, a silent close
 * (the server finished the log-in), a read-only request, a device switch (exit code 2099) or a
 * retry with a new code.
 */
public class AuthResult {

    /** The exit code of the "change device" link. */
    static final int SWITCH_DEVICE = 2099;

    private final String answer;
    private final boolean canceled;
    private final boolean readOnlyRequested;
    private final boolean closedSilently;
    private final Integer exitCode;
    private final boolean retryRequested;

    public AuthResult(String answer, boolean canceled, boolean readOnlyRequested, boolean closedSilently,
            Integer exitCode, boolean retryRequested) {
        this.answer = answer;
        this.canceled = canceled;
        this.readOnlyRequested = readOnlyRequested;
        this.closedSilently = closedSilently;
        this.exitCode = exitCode;
        this.retryRequested = retryRequested;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isReadOnlyRequested() {
        return readOnlyRequested;
    }

    public boolean isClosedSilently() {
        return closedSilently;
    }

    public boolean isSwitchRequested() {
        return exitCode != null && exitCode == SWITCH_DEVICE;
    }

    public boolean isRetryRequested() {
        return retryRequested;
    }
}
