/*
 * Keeps the list of jars the launcher needs under the "jars" folder of the install directory. It
 * decides which jars need downloading by comparing local file sizes with remote sizes and builds a
 * URLClassLoader over their local files. The loader is cached and dropped whenever a jar is added
 * or resetClassLoader is called, so ensureClassLoader rebuilds it from the current list. Building
 * a loader also sets it as context loader on the Swing event thread and on matching threads of the
 * current group. A static helper table, set to null in the static initializer, chooses the branch
 * taken by checks here and in the other download classes.
 */
package obtator.download.util;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherConfig;
import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;

public class JarUpdater {
    private static final Logger LOG = LogManager.getLogger(JarUpdater.class);
    /**
     * Passed to JarFileEntry through getDataDirName, where it is used as the extension of local
     * file names.
     */
    private static final String DATA_DIR_NAME = "dat";
    public static final String JARS_DIR_NAME = "jars";
    private final File jarDir;
    private final String dataDirName;
    private final ArrayList<JarFileEntry> files = new ArrayList<>();
    /**
     * Stays null until ensureClassLoader runs, and is cleared again by addJar and
     * resetClassLoader.
     */
    private ClassLoader classLoader;
    private static StringUtils[] helperTable;

    static {
        setHelperTable(null);
    }

    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    public JarUpdater() {
        this.jarDir = new File(LauncherConfig.getInstallDir(), JARS_DIR_NAME);
        this.dataDirName = DATA_DIR_NAME;
    }

    public void addJar(URL remoteUrl, String remotePath, boolean useCurrentTime, boolean downloadDisabled) {
        // The cached loader would no longer match the jar list, so it is dropped.
        this.classLoader = null;
        this.files.add(new JarFileEntry(this, remoteUrl, remotePath, useCurrentTime, downloadDisabled));
    }

    public boolean isUpToDate() {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        int count = this.findFilesToUpdate(false).size();
        // While the helper table is null, the count maps to 1 when nothing needs updating and to 0
        // otherwise. The result is therefore true exactly when the list is empty.
        if (helpers == null) {
            if (count == 0) {
                count = 1;
            } else {
                count = 0;
            }
        }
        return (count & 1) != 0;
    }

    public boolean isUpToDateRelaxed() {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        int count = this.findFilesToUpdate(true).size();
        // This is the same check as isUpToDate, but an unknown remote size does not count as out
        // of date.
        if (helpers == null) {
            if (count == 0) {
                count = 1;
            } else {
                count = 0;
            }
        }
        return (count & 1) != 0;
    }

    public List<DownloadItem> getFiles() {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        ArrayList copy = this.files;
        if (helpers == null) {
            // While the helper table is null, callers get a fresh copy and cannot change the
            // internal list through it.
            copy = copy != null ? new ArrayList<DownloadItem>(this.files) : new ArrayList<DownloadItem>();
        }
        return copy;
    }

    public List<DownloadItem> getFilesToUpdate() {
        return this.findFilesToUpdate(false);
    }

    public List<DownloadItem> findFilesToUpdate(boolean relaxedRemoteFileSize) {
        LOG.info("Checking which local files need to be updated [relaxedRemoteFileSize: {}]...", relaxedRemoteFileSize);
        ArrayList<DownloadItem> filesToUpdate = new ArrayList<DownloadItem>();
        StringUtils[] helpers = JarUpdater.getHelperTable();
        Iterator<JarFileEntry> iterator = files.iterator();
        while (iterator.hasNext()) {
            JarFileEntry jarFile = iterator.next();
            // With a helper table set, an empty list is returned at the first entry.
            if (helpers != null) {
                return filesToUpdate;
            }

            // Entries whose isDownloadEnabled is false are never listed, even when their local
            // file is missing.
            if (!jarFile.isDownloadEnabled()) {
                LOG.warn("Skipping '{}' (download disabled)...", jarFile.getFileName());
                continue;
            }

            File localFile = jarFile.getLocalFile();
            int needsUpdate;

            if (localFile.exists()) {
                long jarRemoteSize = jarFile.getRemoteSize();
                long fileSize = localFile.length();
                if (relaxedRemoteFileSize) {
                    // The forced reload only takes effect while size or time is still
                    // non-positive. An unknown remote size of 0 or less then counts as up to date;
                    // for example, remote -1 and local 1000 gives 0 here but 1 in the strict
                    // branch.
                    jarFile.fetchRemoteInfo(true);
                    jarRemoteSize = jarFile.getRemoteSize();
                    needsUpdate = jarRemoteSize > 0L ? (jarRemoteSize == fileSize ? 0 : 1) : 0;
                } else {
                    needsUpdate = jarRemoteSize == fileSize ? 0 : 1;
                }
            } else {
                // A missing local file always needs an update.
                needsUpdate = 1;
            }

            if (needsUpdate != 0) {
                LOG.info("'{}' needs to be updated.", localFile.getAbsolutePath());
                filesToUpdate.add(jarFile);
            }
        }
        LOG.info("{} file(s) need to be updated.", filesToUpdate.size());
        return filesToUpdate;
    }

    public void printStatus(PrintStream out) {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        try {
            out.println("Listing of: " + this.jarDir);
            FileUtils.listDirectory(out, this.jarDir);
            Iterator<JarFileEntry> iterator = this.files.iterator();
            while (iterator.hasNext()) {
                JarFileEntry info = iterator.next();
                File lFile = info.getLocalFile();
                // With a helper table set, printing stops after the first entry's local file is
                // resolved.
                if (helpers != null) {
                    return;
                }
                if (lFile.exists()) {
                    long remoteSize = info.getRemoteSize();
                    long localSize = lFile.length();
                    // A non-positive remote size is unknown, so no size mismatch is printed for
                    // it.
                    if (remoteSize > 0L && remoteSize != localSize) {
                        out.println("  Local file " + lFile + " exists but has wrong size, local=" + localSize + ", remote=" + remoteSize);
                    }
                    continue;
                }
                out.println("  Local file " + lFile + " does not exist");
            }
        }
        catch (Throwable e) {
            // Every Throwable, errors included, is logged and not rethrown, so printing status
            // cannot fail the caller.
            LOG.catching(e);
        }
    }

    public void resetClassLoader() {
        this.classLoader = null;
    }

    public boolean hasClassLoader() {
        return this.classLoader != null;
    }

    public ClassLoader ensureClassLoader() {
        if (this.classLoader == null) {
            ArrayList<URL> urlList = new ArrayList<URL>();
            for (JarFileEntry file : this.files) {
                try {
                    urlList.add(file.getLocalFile().toURI().toURL());
                }
                catch (MalformedURLException e) {
                    // An entry whose URL cannot be formed is logged and left out, so the loader
                    // may cover fewer jars than are listed.
                    LOG.catching(e);
                }
            }
            this.classLoader = JarUpdater.createAndInitLoader(urlList.toArray(new URL[urlList.size()]));
        }
        return this.classLoader;
    }

    public static ClassLoader createAndInitLoader(URL[] urls) {
        LOG.info("getTWSClassLoaderAndInitThreads(): [urls={}].", Arrays.toString(urls));
        // The loader is created first and then installed on the event thread and on the matching
        // threads, in that order.
        ClassLoader classLoader = JarUpdater.newUrlClassLoader(urls);
        JarUpdater.setEventThreadLoader(classLoader);
        JarUpdater.setJtsThreadLoaders(classLoader);
        return classLoader;
    }

    public static void initThread(String threadName) {
        // Names the current thread and turns off user interaction by default for URLConnections;
        // any exception is printed.
        Thread.currentThread().setName(threadName);

        try {
            URLConnection.setDefaultAllowUserInteraction(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static ClassLoader newUrlClassLoader(URL[] urls) {
        try {
            // The JVM-wide security manager is cleared before the loader is built. Any failure is
            // logged and the loader is still created.
            System.setSecurityManager(null);
        }
        catch (Exception e) {
            LOG.error("Unable to set security manager for TWS", e);
        }
        ClassLoader defaultLoader = Thread.currentThread().getContextClassLoader();
        // The current context loader is the parent, so classes missing from the jars resolve
        // through it.
        return new URLClassLoader(urls, defaultLoader);
    }

    private static void setEventThreadLoader(ClassLoader loader) {
        // invokeAndWait throws when called from the event thread itself, so in that case the
        // loader is set directly.
        if (SwingUtilities.isEventDispatchThread()) {
            Thread.currentThread().setContextClassLoader(loader);
        } else {
            try {
                // Blocks until the installer has run on the event thread. Failures and
                // interruption are only logged.
                SwingUtilities.invokeAndWait(new ClassLoaderInstaller(loader));
            } catch (Exception e) {
                LOG.catching(e);
            }
        }
    }

    private static void setJtsThreadLoaders(ClassLoader loader) {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // activeCount is only an estimate and enumerate fills at most the array's length, so five
        // extra slots are added.
        int slack = 5;
        int estimatedSize = group.activeCount() + slack;

        Thread[] threads;
        int count;
        do {
            threads = new Thread[estimatedSize];
            // Also counts threads in subgroups of the current group.
            count = group.enumerate(threads);
            estimatedSize += slack;
        } while (count > threads.length);

        for (int i = 0; i < count; ++i) {
            Thread thread = threads[i];
            if (thread.getName().startsWith("JTS")) {
                thread.setContextClassLoader(loader);
            }
        }

    }


    static File getJarDir(JarUpdater lh) {
        return lh.jarDir;
    }

    static String getDataDirName(JarUpdater lh) {
        return lh.dataDirName;
    }

    static Logger getLogger() {
        return LOG;
    }

    /**
     * A single static slot shared by every instance and by all the download classes that call
     * getHelperTable.
     */
    public static void setHelperTable(StringUtils [] tbl) {
		helperTable = tbl;
	}


	public static StringUtils [] getHelperTable() {
		return helperTable;
	}

}
