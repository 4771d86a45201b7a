package obtator.jtscomponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import obtator.trader.common.UiComponents;

/**
 * Buttons that are given one common width.
 */
public class ButtonSizeGroup {
    private final List<JComponent> buttons = new ArrayList<>();

    public void add(JComponent button) {
        buttons.add(button);
    }

    public JComponent get(int index) {
        return buttons.get(index);
    }

    public void equalizeSizes() {
        UiComponents.setUniformWidth(0, buttons);
    }
}
