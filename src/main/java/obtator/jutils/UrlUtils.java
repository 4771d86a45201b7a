package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UrlUtils {

    private static final Logger LOG = LogManager.getLogger(UrlUtils.class);

    private UrlUtils() {
    }

    /**
     * The path below the base URL, which is taken as a folder.
     */
    public static URL resolve(URL base, String path) throws MalformedURLException {
        String folder = base.toExternalForm();
        return new URL(new URL(folder.endsWith("/") ? folder : folder + "/"), path);
    }

    /**
     * Asks the server (HEAD) for the file's Last-Modified and Content-Length; null when it cannot
     * be reached or has no such file.
     */
    public static FileInfo fetchInfo(URL url) {
        try {
            HttpURLConnection connection = new RemoteFile(url.toExternalForm()).openConnection();
            connection.setRequestMethod("HEAD");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LOG.warn("No info for '{}' [code={}].", url, connection.getResponseCode());
                    return null;
                }
                return new FileInfo(connection.getLastModified(), connection.getContentLengthLong());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LOG.warn("No info for '{}': {}", url, e.toString());
            return null;
        }
    }
}
