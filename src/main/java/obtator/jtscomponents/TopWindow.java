package obtator.jtscomponents;

import obtator.trader.common.WindowHelper;

/**
 * A window that keeps an on-top flag and a window helper.
 */
public interface TopWindow {
    boolean onTop();

    WindowHelper getContext();
}
