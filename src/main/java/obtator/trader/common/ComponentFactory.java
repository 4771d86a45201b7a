package obtator.trader.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import obtator.trader.common.tag.Tag;

/**
 * The component helpers of UiComponents plus the ready-made labels, text areas and panels the
 * dialogs are built from.
 */
public class ComponentFactory extends UiComponents {

	/** Buttons built from actions paint no focus ring and react to the mouse. */
	public static void applyDefaults(AbstractButton button) {
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
	}

	public static JLabel createLabel(String text, Font font, Color foreground) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		label.setForeground(foreground);
		return label;
	}

	/** A transparent panel holding the component at its preferred size, centred. */
	public static JPanel wrapPanel(Component component) {
		return createFlowPanelWithOpacity(component, 0, 0, FlowLayout.CENTER, false);
	}

	/** A transparent panel holding the button at the right. */
	public static JPanel createButtonPanel(JButton button) {
		return createFlowPanelWithOpacity(button, 0, 0, FlowLayout.RIGHT, false);
	}

	public static <T extends JComponent> T leftAligned(T component) {
		component.setAlignmentX(Component.LEFT_ALIGNMENT);
		return component;
	}

	/** Read-only wrapping text showing the tag's translation, looking like a label. */
	public static JTextArea createTextArea(Tag tag, int columns) {
		JTextArea area = new JTextArea(tag.getTranslated());
		area.setColumns(columns);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setFont(UIManager.getFont("Label.font"));
		area.setBorder(null);
		return area;
	}

	/** Read-only HTML pane showing the tag's translation. */
	public static JTextPane createTextPane(Tag tag) {
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		pane.setText(tag.getTranslated());
		pane.setEditable(false);
		pane.setOpaque(false);
		return pane;
	}

	/** Paints the hint (watermark) of an empty field in the disabled text colour. */
	public static void paintHint(Graphics2D g, JTextComponent field, String hint) {
		paintTextFieldLabel(g, field, hint, false, 0, 0, false, UIManager.getColor("TextField.inactiveForeground"), 0);
	}
}
