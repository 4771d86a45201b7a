package obtator.jutils;

/**
 * A download listener that records the outcome and reports it through onFinished/onError.
 */
public abstract class FileDownloader implements ProgressListener {

    private volatile boolean completed;
    private volatile boolean downloaded;
    private volatile int code;

    /** @param result 0 when the local file was already current, 1 when a new copy was written */
    protected abstract void onFinished(int result);

    protected abstract void onError(String error);

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long progress, long totalBytes) {
    }

    @Override
    public void onCode(int code) {
        this.code = code;
    }

    @Override
    public void onMessage(String message) {
        onError(message);
    }

    @Override
    public void onError(Exception error, String message) {
        onError(message);
    }

    @Override
    public void onFinish() {
        downloaded = code != java.net.HttpURLConnection.HTTP_NOT_MODIFIED;
        completed = true;
        onFinished(downloaded ? 1 : 0);
    }

    @Override
    public boolean shouldAbort() {
        return false;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSuccessful() {
        return completed;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
