package obtator.jclient;

import java.awt.event.ActionEvent;

/**
 * The shift key of the on-screen keyboard: switches the letters between lower and upper case.
 */
class ShiftKeyIcon extends ActionIconBase {

    final KeyboardPanel owner;

    ShiftKeyIcon(KeyboardPanel owner, String iconKey) {
        super(iconKey);
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionEvent event) {
        KeyboardPanel.pressShift(owner);
    }
}
