package jutils.thread;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimedCacheTest {

    @Test
    public void evictsOldestPastItsLimit() throws Exception {
        TimedCache<String, CacheEntry<String, Integer>> cache = new TimedCache<>(2, 1);
        String[] keys = {"a", "b", "c"};
        for (int i = 0; i < keys.length; i++) {
            CacheEntry<String, Integer> e = new CacheEntry<>(keys[i], i);
            e.setTimestamp(1000L + i);
            cache.put(keys[i], e);
        }
        for (int i = 0; i < 50 && cache.size() > 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, cache.size());
        assertNull(cache.get("a"));
        assertEquals(Integer.valueOf(2), cache.get("c").getValue());
        assertEquals(Integer.valueOf(5), cache.computeIfAbsent("d", k -> new CacheEntry<>(k, 5)).getValue());
        cache.dispose();
    }
}
