package obtator.trader.common;

/**
 * Shared window choices of the dialogs.
 */
public class BaseUICommon {

    /** How a dialog's parent window is chosen. */
    public enum WindowType {
        /** The given window as it is. */
        NONE,
        /** The given window, never another. */
        DONT_CHANGE_PARENT,
        /** A front window (on top or modal) when one shows. */
        FIND_BETTER_PARENT,
        /** For tool tips only. */
        TOOLTIP_ONLY
    }
}
