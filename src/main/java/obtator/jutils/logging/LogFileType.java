package obtator.jutils.logging;

/**
 * The kinds of log files in a log directory, each with its name prefix and extension: the main
 * (TWS) and Gateway logs, plain and encrypted, and the encrypted audit and API logs.
 */
public enum LogFileType {
    TWS("launcher", ".log"),
    TWS_ENCRYPTED("launcher", ".ibgzenc"),
    GATEWAY("gateway", ".log"),
    GATEWAY_ENCRYPTED("gateway", ".ibgzenc"),
    AUDIT_ENCRYPTED("audit", ".ibgzenc"),
    API("api", ".log"),
    API_ENCRYPTED("api", ".ibgzenc");

    private final String prefix;
    private final String extension;

    LogFileType(final String prefix, final String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public String logPrefix() {
        return prefix;
    }

    public String logExtension() {
        return extension;
    }
}
