package obtator.jclient;

/**
 * Events of the log-in the client reports.
 */
public enum ClientEvent {
    /** The second factor is a mobile authenticator token. */
    IM_TOKEN
}
