package obtator.jclient;

/**
 * A themed window that closes itself, optionally disposing its resources.
 */
public interface ThemedContainer {

    void closeWindow(boolean dispose);

    /** The component that carries the theme's style, e.g. its font. */
    java.awt.Component getStyle();
}
