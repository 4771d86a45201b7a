package obtator.trader.common.document;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.NumberFormatter;
import obtator.jtscomponents.plaf.AcceptingTextInput;
import obtator.jtscomponents.plaf.LauncherTextFieldUI;
import obtator.jtscomponents.plaf.LauncherUiDelegate;
import obtator.jutils.AppLog;
import obtator.trader.common.UiComponents;

/**
 * A validating text field with the launcher look and an optional watermark hint.
 */
public class LauncherTextField extends HintTextField implements AcceptingTextInput
{
	private static final Logger logger2 = LogManager.getLogger( LauncherTextField.class );

	private LauncherUiDelegate uiDelegate = null;
	private boolean accepting = false;
	/**
	 * One listener per field, registered with the document in the constructor.
	 */
	private final ValidationListener listener = new LauncherFieldListener(this);

	/**
	 * Installs the launcher UI, removes the border and applies the modern text field
	 * colors. The constructor calls this when a hint is given.
	 */
	public void configureUi()
	{
		UI: {
			setUI(new LauncherTextFieldUI());
			Borders: {
				setBorder(null);

				Colors: {
					setForeground(UIManager.getColor("ModernTextField.foreground"));
					setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
				}
			}
		}
	}

	/**
	 * Forwards to the UI delegate, if one is set.
	 */
	@Override
	public void refreshUi()
	{
		// Without a delegate, refreshing does nothing.
		DelegateRefresh: {
			if (this.uiDelegate == null) {
				return;
			}
			this.uiDelegate.refreshUi();
		}
	}

	public void setUiDelegate(LauncherUiDelegate uiDelegate)
	{
		ASSIGNMENT:
		{
			this.uiDelegate = uiDelegate;
		}
	}

	public void setAccepting(boolean accepting) {
		this.accepting = accepting;
	}

	@Override
	public boolean isAccepting() {
		return accepting;
	}

	/**
	 * Creates a new LauncherTextField whose number of visible columns is the
	 * maximum length of the given document.
	 */
	public LauncherTextField(FilteredDocument document)
	{
		this(document, document.getMaxLength());
	}

	/**
	 * Creates a new LauncherTextField with the given FilteredDocument
	 * and number of columns, without a hint.
	 */
	public LauncherTextField(FilteredDocument document, int columns)
	{
		this(document, columns, null);
	}

	/**
	 * Creates a new LauncherTextField that listens to the validation of the given
	 * document. With a hint, the launcher UI is installed and the field is made
	 * non-opaque.
	 */
	public LauncherTextField(FilteredDocument document, int columns, String hint)
	{
		// The hint and accessible name are set first; the document passed in then replaces the
		// default one.
		super(hint);

		setDocument(document);
		setColumns(columns);
		// The listener is added before validate(true) runs, so that first validation can reach it.
		document.addValidationListener(listener);
		document.validate(true);

		Apply: {
			if (hint == null) {
				// Without a hint the constructor stops here: the launcher UI is not installed and
				// the field stays opaque.
				return;
			}

			configureUi();
		}
		// Only hinted fields become non-opaque, after configureUi has installed the launcher UI.
		setOpaque(false);
	}

	public static LauncherTextField create(int maxLength, boolean allowNegatives)
	{
		return new LauncherTextField(new CharSetDocument(maxLength, allowNegatives));
	}

	public static LauncherTextField createWithNullText(int maxLength, boolean allowNegatives)
	{
		LauncherTextField field = new LauncherTextField(new LimitedDocument(maxLength, allowNegatives));
		// The hint is already null from the constructor; this call repeats it and also sets the
		// accessible name to null.
		field.setHint((String)null);
		return field;
	}

	/**
	 * Returns the text parsed as an integer, or Integer.MAX_VALUE if it cannot be parsed.
	 */
	public int getIntValue()
	{
		// Integer.MAX_VALUE signals non-numeric text or a failed parse, and setIntValue maps it
		// back to an empty field.
		int value = Integer.MAX_VALUE;
		DocumentText: {
			String text = getText();
			if (!AppLog.isNumeric(text)) {
				break DocumentText;
			}

			try {
				value = NumberFormatter.getNumberFormat().parse(text).intValue();
			} catch (ParseException e) {
				logger2.error("Error - " + e);
			}
		}

		return value;
	}

	/**
	 * Sets the text to the given value; Integer.MAX_VALUE clears it.
	 *
	 * @param value the integer value to show
	 */
	public void setIntValue(int value)
	{
		String text = (value == Integer.MAX_VALUE) ? null : String.valueOf(value);
		super.setText(text);
	}

	/**
	 * Creates a LauncherTextField which uses a CharSetDocument and no hint.
	 * @param maxLength the max length of characters allowed
	 * @param columns number of visible columns
	 * @param restricted how restrictive the CharSetDocument is
	 */
	public static LauncherTextField createWithoutHint(int maxLength, int columns, boolean restricted)
	{
		return new LauncherTextField(new CharSetDocument(maxLength, restricted), columns, null);
	}

	/**
	 * Creates a LauncherTextField using the given max length and hint, backed by a CharSetDocument.
	 * @param maxLength the max length of characters allowed
	 * @param columns number of visible columns
	 * @param restricted how restrictive the CharSetDocument is
	 * @param hint the initial watermark hint to display
	 */
	public static LauncherTextField createWithHint(int maxLength, int columns, boolean restricted, String hint)
	{
		return new LauncherTextField(new CharSetDocument(maxLength, restricted), columns, hint);
	}

	/**
	 * Creates a LauncherTextField which uses a CharSetDocument of capacity 0
	 */
	public static LauncherTextField createDefault()
	{
		// The column count is taken from the document's getMaxLength().
		return new LauncherTextField(new CharSetDocument(0, false));
	}

	/**
	 * An invalid state always wins. Otherwise hinted fields, which carry the launcher UI, use the
	 * login input background and the others use the standard text field background.
	 */
	private Color backgroundFor(FieldState state)
	{
		Color background = null;
		FieldIsInvalid: {
			if (state.isInvalid()) {
				background = UiComponents.ERROR_COLOR;
				break FieldIsInvalid;
			}
		}

		if (background == null) {
			background = UIManager.getColor(
				(hint != null) ? "LoginInput.background" : "TextField.background");
		}
		return background;
	}

	/**
	 * Lets other classes in this package reach the private background rule.
	 */
	static Color backgroundFor(LauncherTextField field, FieldState state)
	{
		return field.backgroundFor(state);
	}
}
