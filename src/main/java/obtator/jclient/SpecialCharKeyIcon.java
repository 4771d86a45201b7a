package obtator.jclient;

import java.awt.event.ActionEvent;

/**
 * The key that switches the on-screen keyboard between letters and special characters.
 */
class SpecialCharKeyIcon extends ActionIconBase {

    final KeyboardPanel owner;

    SpecialCharKeyIcon(KeyboardPanel owner, String iconKey) {
        super(iconKey);
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionEvent event) {
        KeyboardPanel.switchCard(owner);
    }
}
