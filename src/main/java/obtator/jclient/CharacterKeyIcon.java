package obtator.jclient;

import java.awt.event.ActionEvent;

/**
 * A character key of the on-screen keyboard: types its key, shifted while shift is on.
 */
class CharacterKeyIcon extends ActionIconBase {

    final KeyboardPanel owner;
    final KeyModifier key;

    CharacterKeyIcon(KeyboardPanel owner, KeyModifier key, KeyModifier shown) {
        super(shown);
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void handleAction(ActionEvent event) {
        key.sendKey(KeyboardPanel.isShiftPressed(owner));
    }
}
