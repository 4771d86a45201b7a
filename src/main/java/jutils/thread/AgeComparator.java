/*
 * Orders Expirable entries oldest first by timestamp for TimedCache eviction. While the cache's
 * guard is null, equal timestamps are broken by key compareTo, so ties sort consistently.
 */
package jutils.thread;

import java.util.Comparator;

final class AgeComparator implements Comparator<Expirable> {

	@Override
	public int compare(final Expirable o1, final Expirable o2) {
		final int[] guard = TimedCache.getGuard();
		final long age1 = o1.getTimestamp();
		final long age2 = o2.getTimestamp();

		int result = age1 < age2 ? -1 : age1 == age2 ? 0 : 1;
		if (guard == null) {
			if (result < 0)
				return -1;

			result = age1 < age2 ? -1 : age1 == age2 ? 0 : 1;
		}
		if (guard == null) {
			if (result > 0)
				return 1;

			result = o1.getKey().compareTo(o2.getKey());
		}
		return result;
	}
}
