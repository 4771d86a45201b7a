package obtator.jclient;

import obtator.trader.common.BaseUICommon.WindowType;

/**
 * A window that keeps track of the dialogs it owns.
 */
public interface OwnedDialogHost {

    void registerDialog(ToFrontDialogBase dialog, WindowType windowType);
}
