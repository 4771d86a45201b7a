/*
 * Image cache whose get marks each hit as freshly read.
 */
package trader.common;

import jutils.thread.TimedCache;

final class TimestampedCache extends TimedCache<String,CachedImage> {
    TimestampedCache(int maxSize, int lifespanSeconds) {
        super(maxSize, lifespanSeconds);
    }
    @Override
    public synchronized CachedImage get(String key) {
        int token = BaseImageProvider.guardToken();
        CachedImage result = super.get(key);
        if (token == 0 && result != null) {
            // When the token is 0, an entry that is found gets its timestamp reset to now, so the
            // timestamp records the last read rather than the creation time.
            CachedImage.setTimestamp(result, System.currentTimeMillis());
        }
        return result;
    }
}
