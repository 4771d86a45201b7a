package obtator.download.util;

/**
 * Marks the package's own calls of restricted constructors.
 */
final class DownloaderAccessToken {

    private DownloaderAccessToken() {
    }
}
