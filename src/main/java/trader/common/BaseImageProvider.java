/*
 * Base for image providers. It offers a shared cache of CachedImage entries, cache keys built from
 * a tag, an icon type and a size, and proportional scaling. The static state starts at 44, so
 * guardToken gives 0 and the keying and scaling branches run until setGuardState(0) is called.
 * CachedImage can also change this state.
 */
package trader.common;

import java.awt.Image;

import jutils.thread.TimedCache;
import obtator.jutils.StringUtils;

public abstract class BaseImageProvider implements ImageProvider {

    /**
     * The arguments are the maximum size, 500, and the lifespan in seconds, 1000, as named by the
     * TimestampedCache constructor.
     */
    private static final TimedCache<String,CachedImage> cache = new TimestampedCache(500, 1000);

    private static int guardState;

    static {
        setGuardState(44);
    }

    protected static TimedCache<String,CachedImage> getCache() {
        return cache;
    }

    protected String cacheKey(String overrideTag, IJtsImage.IconType iconType, int sz) {
        int token = guardToken();
        String tag = overrideTag;
        if (token == 0) {
            // A blank tag falls back to the provider's toString. Example: tag "foo" and size 16
            // give "foo" plus the icon type name plus "16".
            tag = StringUtils.isBlank(overrideTag) ? toString() : overrideTag;
        }
        String key = tag + iconType.name() + sz;
        if (token != 0) {
            StringUtils.setFlowGuard(new int[5]);
        }
        return key;
    }

    protected static final Image scaleImage(int targetWidth, Image image) {
        int token = guardToken();
        int originalWidth = image.getWidth(null);
        if (token == 0) {
            if (originalWidth == targetWidth) {
                return image;
            }
            int originalHeight = image.getHeight(null);
            int targetHeight = targetWidth;
            if (originalWidth != originalHeight) {
                // The height keeps the aspect ratio: 100x50 scaled to width 20 gives round(50 /
                // 5.0) = 10. Square images simply use the target width.
                targetHeight = (int) Math.round(originalHeight / (originalWidth / (double) targetWidth));
            }
            image = image.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH);
        }
        String x = image.getHeight(null) + "" + image.getWidth(null);
        return image;
    }

    public static void setGuardState(int state) {
        BaseImageProvider.guardState = state;
    }

    public static int getGuardState() {
        return guardState;
    }

    public static int guardToken() {
        if (getGuardState() == 0) {
            return 75;
        }
        return 0;
    }
}
