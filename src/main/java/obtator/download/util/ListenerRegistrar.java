/*
 * Records download outcomes in a DownloadManager's shared state. Failures are added while holding
 * the manager's own monitor, and completed items are added while holding its separate
 * completed-files lock.
 */
package obtator.download.util;

import java.util.ArrayList;

import obtator.jutils.StringUtils;

class ListenerRegistrar implements DownloadListener {
    final DownloadManager owner;

    private ListenerRegistrar(DownloadManager manager) {
    	super();
        owner = manager;
    }

    @Override
    public final void addStatus(DownloadFailure status) {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        synchronized (owner) {
            // While the helper table is null, the failure list is created on the first failure.
            if (helpers == null) {
                if (DownloadManager.getFailures(owner) == null) {
                    DownloadManager.setFailures(owner, new ArrayList<>());
                }
            }
            DownloadManager.getFailures(owner).add(status);
        }
    }

    @Override
    public final void addFile(DownloadItem remoteFile) {
        synchronized (DownloadManager.getCompletedLock(owner)) {
            DownloadManager.getCompletedFiles(owner).add(remoteFile);
            // The manager's active task is cleared in the same locked step that records the
            // finished file.
            DownloadManager.setActiveTask(owner, (DownloadTask) null);
        }
    }

    /**
     * This is the constructor the manager uses. The access argument is ignored.
     */
    ListenerRegistrar(DownloadManager manager, DownloadThread access) {
    	this(manager);
    }
}
