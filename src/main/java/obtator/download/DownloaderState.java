package obtator.download;

import obtator.download.util.DownloadManager;
import obtator.download.util.JarUpdater;

/**
 * The jar list and the download queue of the last download run.
 */
final class DownloaderState {

    private JarUpdater updater;
    private DownloadManager downloadManager;

    DownloaderState(JarUpdater updater) {
        this.updater = updater;
    }

    static JarUpdater getUpdater(DownloaderState state) {
        return state.updater;
    }

    static void setUpdater(DownloaderState state, JarUpdater updater) {
        state.updater = updater;
    }

    static DownloadManager getDownloadManager(DownloaderState state) {
        return state.downloadManager;
    }

    static void setDownloadManager(DownloaderState state, DownloadManager manager) {
        state.downloadManager = manager;
    }
}
