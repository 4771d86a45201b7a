package obtator.jutils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.function.UnaryOperator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtils {

    private static final Logger LOG = LogManager.getLogger(FileUtils.class);

    /** Always fetch the file and replace the local copy. */
    public static final int DEFAULT_MODE = 0;
    /** Fetch only when the server's copy is newer than the local file (If-Modified-Since). */
    public static final int DOWNLOAD_DEFAULT = 1;
    /** The bytes as the server sends them. */
    public static final UnaryOperator<InputStream> DEFAULT_FILTER = in -> in;

    private FileUtils() {
    }

    /**
     * Fetches the remote file into target; fails on any answer but 200.
     */
    public static void download(RemoteFile remote, Path target) throws IOException {
        HttpURLConnection connection = remote.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Unable to download '" + remote + "' [code=" + code + "].");
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void download(String url, String path, FileDownloader listener) {
        download(new RemoteFile(url), path, listener, DOWNLOAD_DEFAULT);
    }

    public static void download(RemoteFile remote, String path, ProgressListener listener, int mode) {
        download(remote, path, listener, mode, DEFAULT_FILTER, new DownloadContext());
    }

    /**
     * Fetches the remote file into path, telling the listener how it goes. Failures reach the
     * listener (onMessage, onError) and leave no partial file behind.
     */
    public static void download(RemoteFile remote, String path, ProgressListener listener, int mode,
            UnaryOperator<InputStream> filter, DownloadContext context) {
        File target = new File(path);
        boolean writing = false;
        listener.onStart();
        try {
            HttpURLConnection connection = remote.openConnection();
            try {
                if (mode == DOWNLOAD_DEFAULT && target.isFile()) {
                    connection.setIfModifiedSince(target.lastModified());
                }
                int code = connection.getResponseCode();
                context.responseCode = code;
                listener.onCode(code);
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    listener.onFinish();
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    listener.onMessage("Unable to download '" + remote + "' [code=" + code + "].");
                    return;
                }
                long total = connection.getContentLengthLong();
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                writing = true;
                try (InputStream in = filter.apply(connection.getInputStream());
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (listener.shouldAbort()) {
                            throw new IOException("aborted");
                        }
                        out.write(buffer, 0, n);
                        context.bytes += n;
                        listener.onProgress(context.bytes, total);
                    }
                }
                if (connection.getLastModified() > 0) {
                    target.setLastModified(connection.getLastModified());
                }
                listener.onFinish();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (writing) {
                target.delete();
            }
            listener.onError(e, "Unable to download '" + remote + "': " + e);
        }
    }

    /** True when the download left no file at path. */
    public static boolean isDownloadFailed(String path) {
        return !new File(path).isFile();
    }

    public static boolean exists(String fileName) {
        return new File(fileName).exists();
    }

    public static URL toUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static byte[] readFully(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LOG.debug("Close failed: {}", e.toString());
        }
    }

    public static void delete(Path path) throws IOException {
        Files.delete(path);
    }

    public static void deleteQuietly(Path path) {
        try {
            if (path != null) {
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            LOG.debug("Unable to delete '{}': {}", path, e.toString());
        }
    }

    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }

    /** The file name without its extension. */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The name without folder, extension and the "_&lt;version&gt;" the launcher appends to
     * downloaded jars: "a/foo_123.dat" and "foo.jar" both give "foo".
     */
    public static String getBaseName(String name) {
        return getBaseName(new File(name)).replaceFirst("_\\d+$", "");
    }

    /** The jar's name as it starts its downloaded files: the base name up to the first '_'. */
    public static String getJarName(String name) {
        String base = getBaseName(name);
        int us = base.indexOf('_');
        return us < 0 ? base : base.substring(0, us);
    }

    public static String replaceBaseName(String name, String baseName) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? baseName : baseName + name.substring(dot);
    }

    public static String replaceExtension(String name, String extension) {
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + "." + extension;
    }

    /** The name with every character other than letters, digits, '.', '-' and '_' made '_'. */
    public static String toSafeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static void listDirectory(PrintStream out, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            out.println("  (no such directory)");
            return;
        }
        for (File file : files) {
            out.println("  " + file.getName() + " " + file.length() + " " + new Date(file.lastModified()));
        }
    }
}
