package trader.common;

/**
 * Image variants kept in the image cache.
 */
public interface IJtsImage {

    enum IconType {
        IMAGE, NORMAL, DIMMED
    }
}
