package obtator.jutils;

/**
 * Whether a remote file may also be fetched from the hot-backup download sites.
 */
public enum CheckHbSitesToken {
    DO_NOT_CHECK_HB_SITES,
    CHECK_HB_SITES,
    CLOUD_FALLBACK_TO_REGION
}
