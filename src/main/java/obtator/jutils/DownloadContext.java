package obtator.jutils;

/**
 * What one download did: the response code and the bytes written.
 */
public class DownloadContext {

    int responseCode;
    long bytes;

    public int getResponseCode() {
        return responseCode;
    }

    public long getBytes() {
        return bytes;
    }
}
