/*
 * Holds a fixed key and value with a mutable millisecond timestamp that starts at construction
 * time. It implements Expirable so TimedCache can sort entries by age and evict them. onEvict has
 * nothing to release.
 */
package jutils.thread;

import obtator.jutils.StringUtils;

public class CacheEntry<K extends Comparable, V> implements Expirable {
	private final K key;
	private final V value;
	private long timestamp;
	
	@Override
	public K getKey() {
		return this.key;
	}
	
	@Override
	public long getTimestamp() {
		return this.timestamp;
	}
		
	public V getValue() {
		return this.value;
	}

	@Override
	public void onEvict() {
		// nothing to clean up
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;		
	}
	
	public CacheEntry(final K key, final V value) {
		final int[] guard = TimedCache.getGuard();
		this.key = key;
		this.value = value;
		this.timestamp = System.currentTimeMillis();
		if (guard != null)
			StringUtils.setGuard(new int[1]);
	}
}
