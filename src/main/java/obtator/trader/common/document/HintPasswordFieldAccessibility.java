package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;

/**
 * Exposes accessible text only while the field holds characters. While it is empty, only the hint,
 * set as the accessible name, is reported.
 */
class HintPasswordFieldAccessibility extends JPasswordField.AccessibleJPasswordField
{
	final HintPasswordField owner;

	HintPasswordFieldAccessibility(HintPasswordField owner)
	{
		// The accessible class is an inner class of JPasswordField, so it needs the owning field
		// as its enclosing instance.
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
					HintPasswordField.getLogger().error("Error - " + e);
					break DocumentText;
				}
			}
			if (actualText == null) {
				break AccessibleTextIfHintNotShowing;
			}
			if (actualText.length() > 0) {
				return this;
			}
		}

		// Reached when the document is empty or could not be read; the result is then null.
		return text;
	}
}
