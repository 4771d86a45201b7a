package obtator.trader.common;

import java.util.concurrent.CountDownLatch;

/**
 * Runs first on the JavaFX thread and reports that it is up.
 */
class FxStartupRunnable implements Runnable {
	private final CountDownLatch latch;

	FxStartupRunnable(final CountDownLatch latch) {
		this.latch = latch;
	}

	@Override
	public void run() {
		latch.countDown();
	}
}
