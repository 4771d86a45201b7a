package obtator.jutils;

/**
 * Last-Modified and Content-Length of a remote file.
 */
public class FileInfo {

    private final long lastModified;
    private final long size;

    public FileInfo(long lastModified, long size) {
        this.lastModified = lastModified;
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }
}
