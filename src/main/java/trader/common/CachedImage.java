/*
 * Cache entry holding either an icon or an image, with the other left null. Its timestamp starts
 * at creation. TimestampedCache refreshes it on each read through the static setTimestamp, because
 * the instance setter is private.
 */
package trader.common;

import java.awt.Image;

import javax.swing.ImageIcon;

import jutils.thread.Expirable;
import obtator.jutils.StringUtils;

public class CachedImage implements Expirable {

    private final ImageIcon icon;

    private final Image image;

    private long timestamp;

    public CachedImage(ImageIcon icon) {
        this.icon = icon;
        this.timestamp = System.currentTimeMillis();
        this.image = null;
    }

    public CachedImage(Image image) {
        int token = BaseImageProvider.guardToken();
        this.image = image;
        this.timestamp = System.currentTimeMillis();
        this.icon = null;
        // While a flow guard is set, this stores the token plus one as the provider's guard state.
        // From the default state of 44 the token is 0, so the state becomes 1 and guardToken still
        // returns 0.
        if (StringUtils.getFlowGuard() != null) {
            token++;
            BaseImageProvider.setGuardState(token);
        }
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public Comparable getKey() {
        int token = BaseImageProvider.guardToken();
        // An icon entry is keyed by the icon's string only while the token is 0.
        if (token == 0) {
            if (icon != null) {
                return icon.toString();
            }
        }
        return image.toString();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    static void setTimestamp(CachedImage cachedImage, long ts) {
        cachedImage.setTimestamp(ts);
    }

    /**
     * Nothing is released on eviction.
     */
    @Override
    public void onEvict() {
    }
}
