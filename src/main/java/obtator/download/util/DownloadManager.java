package obtator.download.util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Queues files and downloads them one after another on a DownloadThread.
 */
public class DownloadManager {

    private static final Logger LOG = LogManager.getLogger(DownloadManager.class);
    private static final int CONNECT_TIMEOUT = 60000;
    private static final int READ_TIMEOUT = 30000;

    private final LinkedList<DownloadItem> queue = new LinkedList<>();
    private final List<DownloadItem> jars = new ArrayList<>();
    private final List<DownloadItem> completedFiles = new ArrayList<>();
    private final Object completedLock = new Object();
    private List<DownloadFailure> failures;
    private volatile DownloadTask activeTask;
    private DownloadThread thread;

    public synchronized void add(DownloadItem item) {
        queue.add(item);
        jars.add(item);
        if (thread == null) {
            thread = new DownloadThread(this, "JTS-Download");
            thread.start();
        }
    }

    /**
     * Downloads the queued files until the queue is empty.
     */
    static void runLoop(DownloadManager manager) {
        DownloadListener listener;
        synchronized (manager) {
            listener = new ListenerRegistrar(manager, manager.thread);
        }
        ByteReader timeouts = new ByteReader(CONNECT_TIMEOUT, READ_TIMEOUT);
        while (true) {
            DownloadTask task;
            synchronized (manager) {
                if (manager.queue.isEmpty()) {
                    manager.activeTask = null;
                    manager.thread = null;
                    return;
                }
                task = new FileDownloader(manager.queue.removeFirst(), listener, timeouts);
                manager.activeTask = task;
            }
            task.run();
        }
    }

    public synchronized boolean isFinished() {
        return queue.isEmpty() && thread == null;
    }

    public synchronized boolean hasError() {
        return failures != null && !failures.isEmpty();
    }

    public DownloadTask getActiveTask() {
        return activeTask;
    }

    public synchronized List<DownloadItem> getJars() {
        return new ArrayList<>(jars);
    }

    /**
     * Deletes the other versions of the jar with this id: "&lt;id&gt;_*.&lt;ext&gt;" files but the
     * current one.
     */
    public void deleteOldJars(String id) {
        for (DownloadItem jar : getJars()) {
            File[] files = jar.getLocalDir().listFiles();
            if (!jar.getId().equals(id) || files == null) {
                continue;
            }
            for (File file : files) {
                if (file.getName().startsWith(id + "_") && file.getName().endsWith("." + jar.getDataDirName())
                        && !file.equals(jar.getLocalFile())) {
                    LOG.info("Removing old jar: " + file.getPath());
                    file.delete();
                }
            }
        }
    }

    static Logger getLogger() {
        return LOG;
    }

    static List<DownloadFailure> getFailures(DownloadManager manager) {
        return manager.failures;
    }

    static void setFailures(DownloadManager manager, List<DownloadFailure> failures) {
        manager.failures = failures;
    }

    static Object getCompletedLock(DownloadManager manager) {
        return manager.completedLock;
    }

    static List<DownloadItem> getCompletedFiles(DownloadManager manager) {
        return manager.completedFiles;
    }

    static void setActiveTask(DownloadManager manager, DownloadTask task) {
        manager.activeTask = task;
    }
}
