package obtator.jclient;

import javax.swing.JInternalFrame;

/**
 * A window shown and raised through WindowGroupManager; the internal calls reach the plain
 * window behaviour.
 */
public interface IToFrontAsGroupWindow extends ToFrontWindow {

    boolean isMinimized();

    void setVisibleJts(boolean b);

    void toFrontJts();

    void internalSetVisible(boolean b);

    void internalToFront();

    /** The internal frame this window shows its content in, if any. */
    default JInternalFrame internalFrame() {
        return null;
    }

    /** Whether other windows may use this one as their parent. */
    default boolean canBeParent() {
        return true;
    }
}
