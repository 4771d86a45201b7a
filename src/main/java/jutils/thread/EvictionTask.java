package jutils.thread;

import jutils.async.RunnableTimerTask;

/**
 * Periodic eviction run of one TimedCache.
 */
final class EvictionTask extends RunnableTimerTask {
	private final TimedCache cache;

	EvictionTask(final TimedCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		TimedCache.runEviction(this.cache);
	}
}
