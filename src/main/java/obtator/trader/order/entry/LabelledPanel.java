package obtator.trader.order.entry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Rows of a label cell and a component cell, the labels right-aligned in one column.
 */
public class LabelledPanel extends JPanel {
    private int rows;

    public LabelledPanel() {
        super(new GridBagLayout());
    }

    public void addRow(JComponent label, JComponent component) {
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.EAST;
        add(label, c);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        add(component, c);
    }
}
