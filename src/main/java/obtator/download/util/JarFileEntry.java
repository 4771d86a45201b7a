/*
 * Describes one jar that the updater manages. Its remote URL is resolved from a base URL and a
 * path, and its local file in the updater's jar directory carries a version number in its name.
 * Remote size and modified time are loaded lazily by fetchRemoteInfo. When remote info is missing,
 * they fall back to the newest matching local file found through LatestFileIndex. getLocalFile
 * builds the local name once and caches it, so the version suffix is fixed by the first call. With
 * downloads disabled, the name is found by scanning the jar directory instead of querying the
 * remote side.
 */
package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import obtator.jutils.FileInfo;
import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlUtils;

class JarFileEntry
implements DownloadItem {
    private final URL remoteUrl;
    private final String remotePath;
    private final String fileName;
    /**
     * Stays 0 until info is loaded. A positive value becomes the version suffix of the local file
     * name.
     */
    private long modifiedTime;
    /**
     * Stays -1 until info is loaded.
     */
    private long remoteSize;
    /**
     * Set before the lookup, so an unsuccessful lookup is not repeated unless forced.
     */
    private boolean infoLoaded;
    private File localFile;
    /**
     * When true, the current clock replaces the remote or local modified time as the version.
     */
    private final boolean useCurrentTime;
    private final boolean downloadDisabled;
    final JarUpdater owner;

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public File getLocalDir() {
        return JarUpdater.getJarDir(this.owner);
    }

    @Override
    public String getDataDirName() {
        return JarUpdater.getDataDirName(this.owner);
    }

    @Override
    public long getRemoteSize() {
        this.fetchRemoteInfo(false);
        return this.remoteSize;
    }

    @Override
    public long getRemoteModified() {
        this.fetchRemoteInfo(false);
        return this.modifiedTime;
    }

    public JarFileEntry(JarUpdater owner, URL remoteUrl, String remotePath, boolean useCurrentTime, boolean downloadDisabled) {
        this.infoLoaded = false;
        this.owner = owner;
        this.remoteUrl = remoteUrl;
        this.remotePath = remotePath;
        // Only the last path segment is kept; for example "lib/core.jar" gives "core.jar".
        this.fileName = new File(remotePath).getName();
        this.remoteSize = -1L;
        this.useCurrentTime = useCurrentTime;
        this.downloadDisabled = downloadDisabled;
    }

    @Override
    public File getLocalFile() {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        // The name is computed only while the helper table is null and nothing is cached yet.
        // Otherwise the cached value is returned, which can still be null.
        if (helpers == null && this.localFile == null) {
            String name;
            if (this.downloadDisabled) {
                name = this.resolveLocalName();
            } else {
                this.fetchRemoteInfo(false);
                name = this.fileName;
                String extension = this.getDataDirName();
                // A positive time is appended to the base name after an underscore, and the data
                // dir name becomes the extension. This is the form resolveLocalName's glob
                // matches; for example "core.jar" with time 1700 gives a name like
                // "core_1700.dat".
                if (this.modifiedTime > 0L) {
                    name = FileUtils.replaceBaseName(name, FileUtils.getBaseName(name) + "_" + this.modifiedTime);
                }
                if (extension != null) {
                    name = FileUtils.replaceExtension(name, extension);
                }
            }
            this.localFile = new File(this.getLocalDir(), name);
        }
        return this.localFile;
    }

    @Override
    public URL getRemoteUrl() {
        try {
            return UrlUtils.resolve(this.remoteUrl, this.remotePath);
        }
        catch (MalformedURLException e) {
            JarUpdater.getLogger().catching(e);
            // A malformed URL is logged and null is returned instead of an exception.
            return null;
        }
    }

    @Override
    public boolean isDownloadEnabled() {
        StringUtils[] helpers = JarUpdater.getHelperTable();
        // While the helper table is null, the result is the inverse of downloadDisabled.
        boolean enabled = this.downloadDisabled;
        if (helpers == null) {
            enabled = !enabled;
        }
        return enabled;
    }

    public void fetchRemoteInfo(boolean force) {
        // Once both values are positive, nothing is fetched again, even when forced.
        if (this.modifiedTime > 0L && this.remoteSize > 0L) {
            return;
        }
        // An unforced call loads at most once. A forced call reloads only while either value is
        // still non-positive.
        if (!force && this.infoLoaded) {
            return;
        }
        this.infoLoaded = true;
        FileInfo remoteInfo = UrlUtils.fetchInfo(this.getRemoteUrl());
        // A last-modified value of 0 is treated as missing remote info.
        if (remoteInfo != null && remoteInfo.getLastModified() != 0L) {
            this.modifiedTime = this.useCurrentTime ? System.currentTimeMillis() : remoteInfo.getLastModified();
            this.remoteSize = remoteInfo.getSize();
        } else {
            LatestFileIndex localInfo = new LatestFileIndex(JarUpdater.getJarDir(this.owner), FileUtils.getBaseName(this.fileName));
            if (localInfo.getVersion() > 0L) {
                JarUpdater.getLogger().info("JarFileInfo: remote info could not be found for " + this.getRemoteUrl() + ", using locally found file: " + localInfo.getFile());
                this.modifiedTime = this.useCurrentTime ? System.currentTimeMillis() : localInfo.getVersion();
                this.remoteSize = localInfo.getSize();
            } else {
                JarUpdater.getLogger().warn("JarFileInfo: remote info could not be found for " + this.remotePath + " and no local file was found.");
                // With no local file either, the index values are still used. Unless
                // useCurrentTime is set, the modified time then stays non-positive and
                // getLocalFile adds no version suffix.
                this.modifiedTime = this.useCurrentTime ? System.currentTimeMillis() : localInfo.getVersion();
                this.remoteSize = localInfo.getSize();
            }
        }
    }

    @Override
    public String toString() {
        return "LocalFile:" + this.getLocalFile() + ", RemoteFile:" + this.getRemoteUrl() + ", Modified:" + this.getRemoteModified() + ", Size:" + this.getRemoteSize();
    }

    private String resolveLocalName() {
        String name = this.fileName;
        String baseName = FileUtils.getBaseName(this.fileName);
        // For "core.jar" the pattern is "core_*." followed by the data dir name.
        PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + baseName + "_*." + this.getDataDirName());
        // A depth of 1 visits the jar directory and its direct entries only.
        try (Stream<Path> stream = Files.walk(JarUpdater.getJarDir(this.owner).toPath(), 1, new FileVisitOption[0])) {
            // Picks the match with the greatest version parsed after the "base_" prefix, with 0
            // when none can be parsed. If nothing matches, the plain file name is used.
            name = stream.filter(path -> JarFileEntry.matchesFile(pathMatcher, path)).max(Comparator.comparingLong((Path path) -> LatestFileIndex.parseVersion(path.toFile(), baseName + "_", 0L))).orElse(Paths.get(this.fileName)).getFileName().toString();
        }
        catch (IOException e) {
            // On an I/O error the name stays the plain file name.
            JarUpdater.getLogger().catching(e);
        }
        return name;
    }

    private static boolean matchesFile(PathMatcher pathMatcher, Path path) {
        // While the helper table is null, the path must be a regular file and its file name alone
        // must match the glob. Otherwise the result is just the regular-file test.
        StringUtils[] helpers = JarUpdater.getHelperTable();
        boolean matches = Files.isRegularFile(path);
        if (helpers == null) {
            if (!matches) {
                return false;
            }
            matches = pathMatcher.matches(path.getFileName());
        }
        if (helpers == null) {
            if (matches) {
                matches = true;
            } else {
                return false;
            }
        }
        return matches;
    }

}
