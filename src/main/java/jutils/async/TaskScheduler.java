package jutils.async;

import java.util.Date;

/**
 * Schedules timer tasks (java.util.Timer's scheduling methods).
 */
public interface TaskScheduler {

	void cancel();

	int purge();

	void schedule(RunnableTimerTask task, long delay);

	void schedule(RunnableTimerTask task, long delay, long period);

	void schedule(RunnableTimerTask task, Date time);

	void schedule(RunnableTimerTask task, Date firstTime, long period);

	void scheduleAtFixedRate(RunnableTimerTask task, long delay, long period);

	void scheduleAtFixedRate(RunnableTimerTask task, Date firstTime, long period);
}
