package obtator.feature.welcome;

/**
 * Runs a splash retry again once its delay has passed.
 */
final class SplashRetryTask implements Runnable {

    final SplashRetryRunnable retry;

    SplashRetryTask(SplashRetryRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        retry.run();
    }
}
