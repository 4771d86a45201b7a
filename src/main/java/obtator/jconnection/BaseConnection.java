package obtator.jconnection;

/**
 * Processes the messages waiting in an input buffer. Connections can wrap one another: the outer
 * one handles what it must and hands the rest to the inner one.
 */
public abstract class BaseConnection {

    private final int port;

    private final String name;

    private final InputBuffer inputBuffer;

    /**
     * @param port the version or id the connection works with (also the cipher session type)
     * @param responseBuffer where replies are queued; not kept by this base
     */
    protected BaseConnection(int port, String name, InputBuffer responseBuffer, InputBuffer inputBuffer,
            ThreadGroup threadGroup) {
        this.port = port;
        this.name = name;
        this.inputBuffer = inputBuffer;
    }

    public int getPort() {
        return this.port;
    }

    public String getName() {
        return this.name;
    }

    public InputBuffer getInputBuffer() {
        return this.inputBuffer;
    }

    /** Handles what complete messages the input buffer holds, consuming them. */
    public abstract void process();
}
