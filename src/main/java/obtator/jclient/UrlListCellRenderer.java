/*
 * Renders list cells with the default label look, but labels DemoType entries by their getName
 * text; every other value keeps the text the default renderer gave it.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import obtator.trader.common.url.DemoType;

final class UrlListCellRenderer extends DefaultListCellRenderer {
    UrlListCellRenderer() {
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (renderer instanceof JLabel && value instanceof DemoType) {
            ((JLabel) renderer).setText(((DemoType) value).getName());
        }

        return renderer;
    }
}
