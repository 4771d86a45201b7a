/*
 * Adapts the progress callbacks of one file download to its owning FileDownloader. Each progress
 * value is stored as the owner's byte count, and each reported message or error is logged and
 * turned into a DownloadFailure on the owner's listener. While the helper table is null, the
 * owner's downloaded flag acts as a failure marker, so a second report for the same run returns
 * early. The start, code and finish callbacks do nothing, and shouldAbort never asks to stop.
 */
package obtator.download.util;

import obtator.jutils.ProgressListener;
import obtator.jutils.StringUtils;

class DownloadProgressListener implements ProgressListener {
    final FileDownloader owner;

    private DownloadProgressListener(FileDownloader downloader) {
    	super();
        owner = downloader;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(long progress, long totalBytes) {
        // The first argument, not totalBytes, is stored, so the owner's getTotalBytes reports the
        // bytes received so far.
        FileDownloader.setTotalBytes(owner, progress);
    }

    @Override
    public final void onCode(int code) {
    }

    @Override
    public final void onMessage(String message) {
        FileDownloader.getLogger().error(message);
        StringUtils[] helpers = JarUpdater.getHelperTable();
        if (helpers == null) {
            // A set flag means a failure was already reported for this run. Setting it also makes
            // FileDownloader.run return before verification and completion.
            if (FileDownloader.isDownloaded(owner)) {
                return;
            }
            FileDownloader.setDownloaded(owner, true);
        }
        FileDownloader.getListener(owner).addStatus(new DownloadFailure(FileDownloader.getSource(owner)));
    }

    @Override
    public final void onError(Exception error, String message) {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        FileDownloader.getLogger().error(message);
        if (helpers == null) {
            if (FileDownloader.isDownloaded(owner)) {
                return;
            }
            FileDownloader.setDownloaded(owner, true);
        }
        FileDownloader.getListener(owner).addStatus(new DownloadFailure(FileDownloader.getSource(owner)));
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final boolean shouldAbort() {
        return false;
    }

    /**
     * This is the constructor FileDownloader uses. The access argument is ignored, and
     * FileDownloader passes null for it.
     */
    DownloadProgressListener(FileDownloader downloader, DownloaderAccessToken access) {
    	this(downloader);
    }
}
