package jutils.thread;

/**
 * An entry of a TimedCache: keyed, timestamped, told when it is evicted.
 */
public interface Expirable {

	Comparable getKey();

	long getTimestamp();

	void onEvict();
}
