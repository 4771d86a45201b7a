package obtator.jconnection;

/**
 * Whether a connection control fails over to the hot-backup peers the server names.
 */
public enum HotBackupStrategy {
    ON,
    OFF
}
