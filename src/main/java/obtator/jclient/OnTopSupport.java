package obtator.jclient;

/**
 * A window whose on-top flag can be set.
 */
public interface OnTopSupport {
    void setOnTop(boolean onTop);
}
