/*
 * Implements TaskScheduler on top of one java.util.Timer and forwards each call to it unchanged.
 * The timer's thread name comes from NamedThread.formatName. The usual Timer rules apply: tasks
 * run one at a time on that thread, and after cancel any further schedule call throws
 * IllegalStateException.
 */
package jutils.async;

import java.util.Date;
import java.util.Timer;

import obtator.jutils.NamedThread;

public class NamedTimer implements TaskScheduler {
	
	private final Timer timer;
	
	public NamedTimer(final String name, final boolean daemon) {
		this.timer = new Timer(NamedThread.formatName(name), daemon);
	}

	@Override
	public void cancel() {
		this.timer.cancel();		
	}

	@Override
	public int purge() {
		// Drops cancelled tasks from the timer's queue and returns how many were removed.
		return this.timer.purge();
	}

	@Override
	public void schedule(final RunnableTimerTask task, final long delay) {
		this.timer.schedule(task, delay);
	}

	@Override
	public void schedule(final RunnableTimerTask task, final long delay, final long period) {
		this.timer.schedule(task, delay, period);
	}

	@Override
	public void scheduleAtFixedRate(final RunnableTimerTask task, final Date firstTime, final long period) {
		this.timer.scheduleAtFixedRate(task, firstTime, period);
	}

	@Override
	public void scheduleAtFixedRate(final RunnableTimerTask task, final long delay, final long period) {
		this.timer.scheduleAtFixedRate(task, delay, period);
	}

	@Override
	public void schedule(final RunnableTimerTask task, final Date firstTime, final long period) {
		this.timer.schedule(task, firstTime, period);
	}

	@Override
	public void schedule(final RunnableTimerTask task, Date time) {
		this.timer.schedule(task, time);
	}

}
