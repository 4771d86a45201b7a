package obtator.jtscomponents.plaf;

import javax.swing.border.TitledBorder;

/**
 * A titled border whose label can be replaced, e.g. after a language change.
 */
public class LabelBorder extends TitledBorder {
	public LabelBorder(String label) {
		super(label);
	}

	public void setLabel(String label) {
		setTitle(label);
	}
}
