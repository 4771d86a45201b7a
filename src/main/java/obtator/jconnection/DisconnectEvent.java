package obtator.jconnection;

/**
 * Why and where a connection ended.
 */
public class DisconnectEvent {

    private final int sessionId;

    private final String endpoint;

    private final DisconnectReason reason;

    private final String text;

    private final Throwable cause;

    public DisconnectEvent(int sessionId, String endpoint, DisconnectReason reason, String text, Throwable cause) {
        this.sessionId = sessionId;
        this.endpoint = endpoint;
        this.reason = reason;
        this.text = text;
        this.cause = cause;
    }

    public DisconnectReason getReason() {
        return this.reason;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return "DisconnectEvent[sessionId=" + this.sessionId + ", endpoint=" + this.endpoint + ", reason=" + this.reason
                + ", text=" + this.text + (this.cause == null ? "" : ", cause=" + this.cause) + "]";
    }
}
