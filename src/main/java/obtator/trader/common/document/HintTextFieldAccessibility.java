package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

class HintTextFieldAccessibility extends JTextField.AccessibleJTextField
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
					// On failure actualText stays null, which counts as no text, so null is
					// returned.
					HintTextField.getLogger().error("Error - " + e);
				}
			}
			if (!HintTextField.hasTextOf(owner, actualText)) {
				break AccessibleTextIfHintNotShowing;
			}

			// Accessible text is offered only when the field holds characters. Otherwise the hint,
			// given as the accessible name, is all that is exposed.
			text = this;
		}

		return text;
	}
}
