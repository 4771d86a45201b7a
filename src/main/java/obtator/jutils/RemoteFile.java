package obtator.jutils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A file on a web server, with the timeouts used to reach it.
 */
public class RemoteFile {

    private static final int DEFAULT_TIMEOUT = 30000;

    private final String url;
    private final int connectTimeout;
    private final int readTimeout;
    private final CheckHbSitesToken hbSites;

    public RemoteFile(String url) {
        this(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    }

    public RemoteFile(String url, CheckHbSitesToken hbSites) {
        this(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, hbSites);
    }

    public RemoteFile(String url, int connectTimeout, int readTimeout, CheckHbSitesToken hbSites) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.hbSites = hbSites;
    }

    public String getUrl() {
        return url;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /** Opens the connection and POSTs the text as plain UTF-8; the answer is then read from the connection. */
    public HttpURLConnection post(String text) throws IOException {
        HttpURLConnection connection = openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    public static boolean isAbsoluteUrl(String url) {
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    @Override
    public String toString() {
        return url;
    }
}
