/*
 * Paints a hint string over an empty password field and exposes the field's text to assistive
 * technology only while the hint is hidden. The constructor installs a CharSetDocument with a
 * validation listener, sets the hint (which also becomes the accessible name) and installs the
 * launcher UI. paint draws the normal field first, then reads the whole document and draws the
 * hint on top when it is empty, in the color from watermarkColor. The accessible context is
 * created lazily and shared by setHint and assistive callers.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleText;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.trader.common.UiComponents;

/**
 * A password field that paints a watermark hint while it is empty.
 */
public class HintPasswordField extends JPasswordField
{
	private static final Logger logger = LogManager.getLogger( HintPasswordField.class );

	private String hint;
	/**
	 * Offsets handed to UiComponents.paintTextFieldLabel when the hint is drawn.
	 */
	private int horizontalInset = 3;
	private int verticalInset = 2;

	public HintPasswordField(int maxLength, int columns, boolean restricted, String hint)
	{
		super(columns);

		CharSetDocument document = new CharSetDocument(maxLength, restricted);
		INACCESSIBLE:
		{
			setDocument(document);
			setColumns(columns);
			// The listener is registered before validate(true) so it is notified of the first
			// validation of the new document.
			document.addValidationListener(new PasswordFieldListener(this));
			document.validate(true);
			setHint(hint);

			configureUi();
		}

		// Non-opaque, so whatever lies behind the field shows through where the UI does not paint.
		setOpaque(false);
	}

	public void configureUi()
	{
		UI: {
			setUI(new LauncherPasswordFieldUI());
			Borders: {
				setBorder(null);

				Colors: {
					setForeground(UIManager.getColor("ModernTextField.foreground"));
					setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
				}
			}
		}
	}

	private Color backgroundFor(FieldState state)
	{
		return state.isInvalid()
			? UiComponents.ERROR_COLOR
			: UIManager.getColor("LoginInput.background");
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
	}

	@Override
	public void paint(Graphics g)
	{
		Paint: {
			super.paint(g);
			// Without a hint nothing is drawn over the field; a failed document read is logged and
			// also skips the watermark.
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
		// The hint is drawn only for null or zero-length text.
		if (!isEmptyText(text)) return;

		UiComponents.paintTextFieldLabel((Graphics2D)g, this, hint, true, horizontalInset, verticalInset, false, watermarkColor(), 0);
	}

	private boolean isEmptyText(String text)
	{
		return text == null || text.length() == 0;
	}

	protected Color watermarkColor()
	{
		Color textColor = null;
		WatermarkColor: {
			char[] password = null;
			WatermarkPasswordCharacters: {
				password = getPassword();
			}

			// An empty password selects the watermark color key; any typed characters select the
			// field foreground.
			if (password == null || password.length == 0) {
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
			// Created on the first call; setHint calls this from the constructor, so the context
			// exists from then on.
			if (this.accessibleContext == null) {
				this.accessibleContext = new HintPasswordFieldAccessibility(this);
			}
		}

		return this.accessibleContext;
    }

	static Color backgroundFor(HintPasswordField field, FieldState state)
	{
		return field.backgroundFor(state);
	}

	static Logger getLogger()
	{
		return logger;
	}

	static class HintPasswordFieldAccessibility extends JPasswordField.AccessibleJPasswordField
	{
		final HintPasswordField owner;

		HintPasswordFieldAccessibility(HintPasswordField owner)
		{
			// AccessibleJPasswordField is an inner class of JPasswordField, so it must be created
			// through the owning field instance.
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
				// A failed read leaves the text null and, like empty text, yields null, so no text
				// is exposed while the hint shows; any characters return this context.
				if (actualText == null) {
					break AccessibleTextIfHintNotShowing;
				}
				if (actualText.length() > 0) {
					return this;
				}
			}

			return text;
		}
	}
}
