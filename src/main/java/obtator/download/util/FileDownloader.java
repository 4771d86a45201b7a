/*
 * Downloads one DownloadItem to its local file and reports the outcome to a DownloadListener.
 * Success goes through addFile, and failure goes through the progress listener as a
 * DownloadFailure. When the item's name equals the launcher's main jar name and digest checking is
 * on, the bytes go to a temporary file and are hashed. That file is moved over the local file only
 * when the digest matches. The downloaded flag is cleared at the start of run and set by the
 * progress listener on a failure, which stops run before verification.
 */
package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherConfig;
import jutils.DigestUtil;
import obtator.jutils.DownloadContext;
import obtator.jutils.FileUtils;
import obtator.jutils.ProgressListener;
import obtator.jutils.CheckHbSitesToken;
import obtator.jutils.StringUtils;
import obtator.jutils.RemoteFile;

public class FileDownloader
implements DownloadTask {
    private static final Logger LOG = LogManager.getLogger(FileDownloader.class);
    private final String targetName;
    private final String expectedDigest;
    private final DownloadItem source;
    private final DownloadListener listener;
    private final ByteReader config;
    private final ProgressListener progressListener;
    /**
     * This is true only when the main jar name is non-empty and, while the helper table is null,
     * the expected digest is non-empty as well.
     */
    private final boolean checkDigest;
    /**
     * Holds the latest progress value written by the progress listener through setTotalBytes. It
     * starts at 0.
     */
    private long totalBytes;
    /**
     * Set by the progress listener when a failure is reported, so when true it marks a failed run
     * rather than a finished one.
     */
    private boolean downloaded;

    @Override
    public long getRemoteSize() {
        return this.source.getRemoteSize();
    }

    @Override
    public long getTotalBytes() {
        return this.totalBytes;
    }

    public FileDownloader(DownloadItem source, DownloadListener listener, ByteReader config) {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        this.targetName = LauncherConfig.getMainJarName();
        this.expectedDigest = LauncherConfig.getMainJarDigest();
        this.totalBytes = 0;
        this.downloaded = false;
        this.source = source;
        this.listener = listener;
        this.config = config;
        // The listener keeps a reference to this instance and reads source and listener from it
        // only when a failure is reported.
        this.progressListener = new DownloadProgressListener(this, null);
        boolean check = StringUtils.isNotEmpty(this.targetName);
        if (helpers == null && check) {
            check = StringUtils.isNotEmpty(this.expectedDigest);
        }
        this.checkDigest = check;
        if (helpers != null) {
            StringUtils.init(new int[4]);
        }
    }

    @Override
    public final void run() {

        // Cleared so that a failure reported in an earlier run does not end this one early.
        this.downloaded = false;
        String name = this.source.getFileName();
        File file = this.source.getLocalFile();
        boolean isTarget = name.equals(this.targetName);

        // The main jar is downloaded to a temporary file first and only moved into place once its digest matches.
        File downloadFile = this.checkDigest && isTarget ? new File(file.getAbsolutePath() + ".tws_tmp") : file;
        RemoteFile remoteFile = new RemoteFile(this.source.getRemoteUrl().toExternalForm(), this.config.getPrimaryOption(), this.config.getSecondaryOption(), CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
        FileUtils.download(remoteFile, downloadFile.getAbsolutePath(), this.progressListener, FileUtils.DEFAULT_MODE, FileUtils.DEFAULT_FILTER, new DownloadContext());
        // A failure was reported during the transfer, so the item is not added as completed.
        if (this.downloaded) {
            return;
        }
        if (this.checkDigest && isTarget) {
            final String targetName = name;
            final File localFile = this.source.getLocalFile();

            LOG.info("Verifying '{}'...", targetName);
            try {
                String digest = DigestUtil.computeDigest(downloadFile.toPath());
                // A case-insensitive comparison lets hex digests written in either case match.
                if (!digest.equalsIgnoreCase(this.expectedDigest)) {
                    // Reporting through onMessage records a DownloadFailure exactly as a transfer
                    // error would, and it also sets the downloaded flag.
                    this.progressListener.onMessage(String.format("Error verifying '%s' [actualDigest=%s,expectedDigest=%s].", targetName, digest, this.expectedDigest));
                    LOG.info("Deleting '{}'...", downloadFile.getAbsolutePath());
                    FileUtils.delete(downloadFile.toPath());
                    return;
                }

                LOG.info("'{}' was verified successfully.", targetName);
                Path fileSource = downloadFile.toPath();
                Path fileTarget = localFile.toPath();

                LOG.info("Renaming '{}' to '{}'...", fileSource, fileTarget);
                // The move happens only after verification, so a bad download never overwrites an
                // existing file at the local path.
                Files.move(fileSource, fileTarget, StandardCopyOption.REPLACE_EXISTING);
                this.listener.addFile(this.source);
            }
            catch (IOException ex) {
                LOG.error(String.format("Error processing '%s'.", targetName), ex);
                // An I/O failure while hashing or moving is reported as a failure, and any
                // temporary file left behind is removed.
                this.progressListener.onMessage(String.format("Error processing '%s': %s", targetName, ex.getMessage()));
                if (downloadFile.exists()) {
                    LOG.info("Deleting '{}'...", downloadFile.getAbsolutePath());
                    downloadFile.delete();
                }
            }
            return;
        }

        // Files other than the main jar, and every file when checking is off, count as complete
        // without verification.
        this.listener.addFile(this.source);
    }


    /**
     * Returns its argument. It is called by the progress listener, which cannot reach the private
     * field.
     */
    static long setTotalBytes(FileDownloader dld, long bytes) {
        dld.totalBytes = bytes;
        return bytes;
    }

    static Logger getLogger() {
        return LOG;
    }

    static boolean isDownloaded(FileDownloader dld) {
        return dld.downloaded;
    }

    static boolean setDownloaded(FileDownloader dld, boolean value) {
        dld.downloaded = value;
        return value;
    }

    static DownloadItem getSource(FileDownloader dld) {
        return dld.source;
    }

    static DownloadListener getListener(FileDownloader dld) {
        return dld.listener;
    }

}
