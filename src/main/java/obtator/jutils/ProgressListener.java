package obtator.jutils;

/**
 * Told about the course of one transfer.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(long progress, long totalBytes);

    /** The HTTP status code of the response. */
    void onCode(int code);

    void onMessage(String message);

    void onError(Exception error, String message);

    void onFinish();

    /** Polled during the transfer; true stops it. */
    boolean shouldAbort();
}
