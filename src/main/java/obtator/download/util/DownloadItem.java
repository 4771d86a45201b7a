package obtator.download.util;

import java.io.File;
import java.net.URL;

import obtator.jutils.FileUtils;

/**
 * A remote jar and the local file it is kept in.
 */
public interface DownloadItem extends JarDescriptor {

    String getFileName();

    File getLocalDir();

    String getDataDirName();

    long getRemoteSize();

    long getRemoteModified();

    File getLocalFile();

    URL getRemoteUrl();

    boolean isDownloadEnabled();

    /** The jar's name without extension, e.g. "foo" for foo.jar. */
    default String getBaseName() {
        return FileUtils.getBaseName(getFileName());
    }

    @Override
    default String getId() {
        return getBaseName();
    }

    /** True when the remote version is not the one kept locally. */
    default boolean isModified() {
        return !getLocalFile().exists();
    }
}
