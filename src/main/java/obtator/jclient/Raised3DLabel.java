/*
 * Draws a centred label, usually showing a KeyModifier's label text, and reports itself as a
 * gradient label. setUI always installs Raised3DLabelUI, whatever UI is requested, and colours it
 * from UIManager.
 */
package obtator.jclient;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.LabelUI;

import obtator.jtable.basic.GradientLabel;
import obtator.jtable.basic.ui3d.Raised3DLabelUI;

class Raised3DLabel extends JLabel implements GradientLabel {
	/**
	 * Null when the label is built with the no-argument constructor.
	 */
	private KeyModifier item;

	public KeyModifier getItem() {
		return this.item;
	}

	public Raised3DLabel(KeyModifier key) {
		super(key.getLabel(false));
		this.item = key;
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Raised3DLabel() {
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public void setUI(LabelUI ui) {
		String s = ApplicationContext.getGuard();
		super.setUI(new Raised3DLabelUI());
		// Falls back to a light blue when the theme defines no key background; the border uses a
		// darker shade of the same colour.
		Color bg = UIManager.getColor("ModernonScreenKeyboard.background");
		if (s != null) {
			if (bg == null)
				bg = new Color(153, 204, 255);
			this.setBorder(BorderFactory.createLineBorder(bg.darker(), 1));
			this.setBackground(bg);
			this.setForeground(UIManager.getColor("ListItemHeader.foreground"));
		}
	}

	@Override
	public boolean isGradient() {
		return true;
	}
}
