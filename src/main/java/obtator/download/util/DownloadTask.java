package obtator.download.util;

/**
 * The transfer of one file, polled for its progress.
 */
public interface DownloadTask extends Runnable {

    long getRemoteSize();

    long getTotalBytes();
}
