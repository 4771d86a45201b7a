package obtator.jauthentication;

import javax.swing.AbstractButton;

import obtator.jtscomponents.ButtonSource;

/**
 * The buttons of an option pane, in order, for the mnemonics.
 */
class ButtonsRunnable implements ButtonSource {

    private final Object[] buttons;

    ButtonsRunnable(Object[] buttons) {
        this.buttons = buttons;
    }

    @Override
    public int countItems() {
        return buttons.length;
    }

    @Override
    public AbstractButton itemAt(int index) {
        return (AbstractButton) buttons[index];
    }
}
