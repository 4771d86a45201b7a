package obtator.feature.welcome;

/**
 * Downloads the private splash image from the URL.
 */
class DownloadTask implements Runnable {

    final String url;

    DownloadTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        SplashScreen.downloadSplashFor(url);
    }
}
