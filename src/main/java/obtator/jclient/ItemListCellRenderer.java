/*
 * Renders list cells with the default label look, but shows a BeeUser entry by its toKey text
 * instead of its toString; any other value, or a non-label component, is left as the default
 * renderer made it.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ItemListCellRenderer extends DefaultListCellRenderer {
    final UserSelector owner;

    ItemListCellRenderer(UserSelector owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (renderer instanceof JLabel && value instanceof BeeUser) {
            ((JLabel) renderer).setText(((BeeUser) value).toKey());
        }

        return renderer;
    }
}
