/*
 * Keeps a HashMap trimmed by age on a shared daemon timer. The first put that takes the map past
 * its size limit schedules this cache's cleanup task once, after 100 ms and then every five
 * minutes. runEviction calls evict, which sorts entries oldest first and removes them until the
 * size limit is met. Entries under a minute old are spared unless the map is over the retain
 * limit.
 */
package jutils.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import jutils.async.NamedTimer;
import jutils.async.RunnableTimerTask;
import jutils.async.TaskScheduler;
import obtator.jutils.StringUtils;

public class TimedCache<K, V extends Expirable> {

	private static final TaskScheduler cleanupTimer = new NamedTimer("TimedMapCompressorLib", true);

	private final HashMap<K, V> map = new HashMap<>();
	private final RunnableTimerTask cleanupTask = new EvictionTask(this);

	private static final long MIN_AGE_MS = 60000;
	private static final int DEFAULT_MAX_SIZE = 100;
	/**
	 * The retain limit defaults to twice the size limit, 200 entries. Above it, evict drops the
	 * oldest entries regardless of their age.
	 */
	private static final int DEFAULT_RETAIN_SIZE = DEFAULT_MAX_SIZE * 2;
	private static final long CLEANUP_PERIOD_MS = 300000L;
	private int minSize;
	private int maxSize;

	private static final Comparator<Expirable> ageComparator = new AgeComparator();

	private boolean cleanupScheduled = false;

	public TimedCache() {
		this(DEFAULT_MAX_SIZE, DEFAULT_RETAIN_SIZE);
	}

	public static void doNothing() {

	}

	public TimedCache(final int sizeLimit, final int retainLimit) {
		this.maxSize = sizeLimit;
		this.minSize = retainLimit;
	}

	/**
	 * Cancels the timer shared by every cache. Any later put that tries to schedule cleanup then
	 * gets IllegalStateException from the underlying Timer.
	 */
	public static void stopCleanup() {
		cleanupTimer.cancel();
	}

	public int size() {
		return this.map.size();
	}

	protected int getMaxSize() {
		return this.maxSize;
	}

	protected int getMinSize() {
		return this.minSize;
	}

	private synchronized void evict() {
		final int[] state = getGuard();
		if (this.map.size() > getMaxSize()) {

			final ArrayList<Expirable> delete = new ArrayList<>();
			delete.addAll(this.map.values());
			Collections.sort(delete, ageComparator);

			int total = delete.size();

			// With the defaults (limit 100, retain 200) and 250 entries, the 50 oldest go
			// regardless of age, then entries older than a minute go until 100 remain. With 150
			// entries, removal stops at the first entry younger than a minute, because every later
			// entry in the sorted list is younger still.
			for (; total > getMaxSize();) {
				final Expirable entry = delete.get(0);

				if (state == null) {
					// young entries are kept while the cache is within the retain limit
					if (getMinSize() < total || System.currentTimeMillis() - entry.getTimestamp() > MIN_AGE_MS) {

						this.map.remove(entry.getKey());
						delete.remove(0);
						total--;
					} else
						break;
				}
				entry.onEvict();

				if (state != null)
					break;
			}
		}
	}

	public synchronized void put(final K key, final V value) {
		final int[] state = getGuard();
		this.map.put(key, value);
		int count = this.cleanupScheduled ? 1 : 0;
		if (state == null) {
			if (count != 0)
				return;
			count = this.map.size();
		}
		if (count <= getMaxSize())
			return;
		cleanupTimer.schedule(this.cleanupTask, 100, CLEANUP_PERIOD_MS);
		// Nothing resets this flag, not even dispose.
		this.cleanupScheduled = true;
	}

	public synchronized V get(final K key) {
		return this.map.get(key);
	}
	
	public synchronized V computeIfAbsent(final K key, final Function<? super K, ? extends V> mappingFunction) {   	
		final int[] state = getGuard();
		Objects.requireNonNull(mappingFunction);
		
		V v = this.get(key);
		if (state == null && v == null) {
			V newValue = mappingFunction.apply(key);
			if (newValue != null) {
				this.put(key, newValue);
				return newValue;
			}
		}
		
		if (StringUtils.getGuard() != null)
			TimedCache.setGuard(new int[1]);
		
		return v;
	}

	public synchronized List<V> values() {
		return new ArrayList<>(this.map.values());
	}

	public void dispose() {
		this.cleanupTask.cancel();
		this.map.clear();
	}

	static void runEviction(final TimedCache timedMap) {
		timedMap.evict();
		
	}

    static {
        setGuard(null);
    }
    private static int[] guard;

    public static void setGuard(final int[] ia) {
        guard = ia;
    }

    public static int[] getGuard() {
        return guard;
    }
}
