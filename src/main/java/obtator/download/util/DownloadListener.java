package obtator.download.util;

interface DownloadListener {

    void addStatus(DownloadFailure status);

    void addFile(DownloadItem remoteFile);
}
