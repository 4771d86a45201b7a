package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Image;
import java.util.function.Consumer;

import javax.swing.UIManager;

/**
 * The login container frame with its logo image and text color. logListener is the log listener
 * a subclass registers, if any.
 */
public abstract class LauncherWindow extends DialogContainer {
    protected Image logoImage;
    protected Color textColor = UIManager.getColor("ModernLaucherText.foreground");
    protected Consumer<String> logListener;

    /**
     * Drops the hosted content and the images.
     */
    protected void releaseResources() {
        getContentPane().removeAll();
        logoImage = null;
    }
}
