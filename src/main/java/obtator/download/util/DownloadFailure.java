package obtator.download.util;

/**
 * A file that could not be downloaded.
 */
public class DownloadFailure {

    private final DownloadItem item;

    DownloadFailure(DownloadItem item) {
        this.item = item;
    }

    public DownloadItem getItem() {
        return item;
    }
}
