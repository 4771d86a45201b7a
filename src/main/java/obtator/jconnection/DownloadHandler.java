package obtator.jconnection;

import obtator.download.util.DownloadManager;
import obtator.download.util.DownloadTask;

/**
 * Told by DownloadCompletionThread how a download goes.
 */
abstract class DownloadHandler {

    /** Bytes received so far of the file being downloaded, and its size. */
    protected abstract void onProgress(long bytes, long size);

    protected abstract void onDownloadError();

    protected abstract void onDownloadComplete();

    static void poll(DownloadHandler handler, DownloadManager download) {
        DownloadTask task = download.getActiveTask();
        if (task != null) {
            handler.onProgress(task.getTotalBytes(), task.getRemoteSize());
        }
    }
}
