/*
 * Text field that draws its hint over itself while the document is empty and exposes accessible
 * text only once something has been typed. setHint stores the hint, makes it the accessible name
 * and repaints; paint draws the field, reads the whole document and calls the label painter when
 * the text is null or empty. The nested accessibility class reads the document through its owner
 * and uses the same emptiness test as painting.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleText;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.trader.common.UiComponents;

public class HintTextField extends JTextField
{
	private static final Logger logger = LogManager.getLogger( HintTextField.class );

	protected String hint;
	private int horizontalInset = 3;
	private int verticalInset = 2;

	/**
	 * Creates a text field that shows the given hint while it is empty.
	 */
	public HintTextField(String hint)
	{
		super();
		setHint(hint);
	}

	public void setHint(String hint)
	{
		ASSIGNMENT:
		{
			this.hint = hint;
		}

		Accessibility: {
			getAccessibleContext().setAccessibleName(hint);
		}
		// Repaint so a changed hint is drawn at once.
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		Paint: {
			super.paint(g);
			// A failed document read is logged and ends painting without the watermark.
			if (hint == null) {
				break Paint;
			}

			String text = null;
			DocumentText: {
				try {
					text = getDocument().getText(0, getDocument().getLength());
				} catch (BadLocationException e) {
					logger.error("Error - " + e);
					break Paint;
				}
			}

			paintWatermark(g, text);
		}
	}

	private void paintWatermark(Graphics g, String text)
	{
		if (isEmptyText(text)) {
			UiComponents.paintTextFieldLabel((Graphics2D)g, this, hint, true, horizontalInset, verticalInset, false, watermarkColor(), 0);
		}
	}

	private boolean isEmptyText(String text)
	{
		return !hasText(text);
	}

	private boolean hasText(String text)
	{
		return text != null && text.length() != 0;
	}

	protected Color watermarkColor()
	{
		Color textColor = null;
		WatermarkColor: {
			// Reads getText() rather than the document directly; empty text gives the watermark
			// color key, any text the field foreground.
			if (!hasText(getText())) {
				textColor = UIManager.getColor("ModernTextFieldWaterMark.foreground");
				break WatermarkColor;
			}

			textColor = getForeground();
		}

		return textColor;
	}

	@Override
    public AccessibleContext getAccessibleContext()
    {
		Context: {
			if (this.accessibleContext == null) {
				this.accessibleContext = new HintTextFieldAccessibility(this);
			}
		}

		return this.accessibleContext;
    }

	static Logger getLogger()
	{
		return logger;
	}

	/**
	 * Lets the nested accessibility class apply the same null-or-empty rule that painting uses.
	 */
	static boolean hasTextOf(HintTextField field, String text)
	{
		return field.hasText(text);
	}

	static class HintTextFieldAccessibility extends JTextField.AccessibleJTextField
	{
		final HintTextField owner;

		HintTextFieldAccessibility(HintTextField owner)
		{
			owner.super();
			this.owner = owner;
		}

		@Override
		public AccessibleText getAccessibleText()
		{
			AccessibleText text = null;
			AccessibleTextIfHintNotShowing: {
				String actualText = null;
				DocumentText: {
					try {
						actualText = owner.getDocument().getText(0, owner.getDocument().getLength());
					} catch (BadLocationException e) {
						// On failure actualText stays null, which hasTextOf treats as empty, so
						// null is returned.
						HintTextField.getLogger().error("Error - " + e);
					}
				}
				if (!HintTextField.hasTextOf(owner, actualText)) {
					break AccessibleTextIfHintNotShowing;
				}

				text = this;
			}

			return text;
		}
	}
}
