/*
 * Numeric entry field that keeps its number as text in a FilteredDocument and converts it both
 * ways, using the MAX_VALUE of each type as the marker for no value. Getters parse only text that
 * AppLog.isNumeric accepts and otherwise return the marker or zero; setters write the marker back
 * as null text. The document carries a built-in validation listener that addFieldListener can swap
 * for another. clickOnFocusLeave is a static helper that clicks the button receiving focus when it
 * belongs to the same form or window.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import jutils.NumberFormatter;
import obtator.jutils.AppLog;
import obtator.jutils.BaseTextField;

public class NumericTextField extends BaseTextField
{
	/**
	 * Keeps at least one fraction digit, so setDoubleValue(2) shows 2 followed by the decimal
	 * separator and one zero, while 1.25 keeps both digits.
	 */
	private static final DecimalFormat decimalFormat = new NumberFormatter("0.0###############################");
	private static final Color errorBackground = new Color(253, 221, 221);

	private final ValidationListener listener = new NumericFieldListener(this);

	public static NumericTextField create(int maxLength, boolean allowNegatives)
	{
		return new NumericTextField(new NumericDocument(maxLength, allowNegatives));
	}

	public static NumericTextField createWithColumns(int columns, boolean nullableValue)
	{
		return new NumericTextField(new NumericDocument(nullableValue), columns);
	}

	protected NumericTextField()
	{}

	public NumericTextField(int columns)
	{
		super(columns);
	}

	public NumericTextField(FilteredDocument document)
	{
		this(document, document.getMaxLength());
	}

	public NumericTextField(FilteredDocument document, int columns)
	{
		super();

		setDocument(document);
		setColumns(columns);
		// Only this constructor registers the built-in listener and calls setAllowAll(true); the
		// no-argument and columns-only constructors skip both steps.
		document.addValidationListener(listener);
		document.setAllowAll(true);
	}

	public void addFieldListener(ValidationListener listener)
	{
		Document document = getDocument();
		ValidateDocument: {
			// A document that is not a FilteredDocument gets neither the removal nor the new
			// listener.
			if (!(document instanceof FilteredDocument)) {
				return;
			}
			((FilteredDocument)getDocument()).removeValidationListener(this.listener);
			document = getDocument();
		}
		((FilteredDocument)document).addValidationListener(listener);
	}

	@Override
	protected int getColumnWidth()
	{
		FontMetrics metrics = getFontMetrics(getFont());
		boolean digitDocument = getDocument() instanceof FilteredDocument;
		// One column is the width of the document's mask character, or of FilteredDocument.altChar
		// for any other document.
		return metrics.charWidth(digitDocument
			? ((FilteredDocument)getDocument()).getMaskChar()
			: FilteredDocument.altChar);
	}

	public boolean hasValue()
	{
		return AppLog.hasValue(getText());
	}

	public double getDoubleValue()
	{
		String text = getText();
		ValueString: {
			if (!AppLog.isNumeric(text)) {
				// Non-numeric text yields Double.MAX_VALUE, the same marker setDoubleValue turns
				// back into empty text.
				return Double.MAX_VALUE;
			}
		}

		return Double.parseDouble(text);
	}

	public double getDoubleOrZero()
	{
		String text = getText();
		ValueString: {
			if (!AppLog.isNumeric(text)) {
				return 0D;
			}
		}

		return Double.parseDouble(text);
	}

	public int getIntValue()
	{
		// Starts at Integer.MAX_VALUE, so both non-numeric text and a parse failure return the
		// no-value marker.
		int value = Integer.MAX_VALUE;
		DocumentText: {
			String text = getText();
			if (!AppLog.isNumeric(text)) {
				break DocumentText;
			}

			try {
				value = NumberFormatter.getNumberFormat().parse(text).intValue();
			} catch (ParseException e) {
				AppLog.warn("Error - " + e);
			}
		}

		return value;
	}

	public void setIntValue(int value)
	{
		String text = (value == Integer.MAX_VALUE) ? null : String.valueOf(value);
		super.setText(text);
	}

	public void setLongValue(long value)
	{
		String text = (value == Long.MAX_VALUE) ? null : String.valueOf(value);
		super.setText(text);
	}

	public void setDoubleValue(double value)
	{
		String text = value != Double.MAX_VALUE
			? decimalFormat.format(value)
			: null;
		super.setText(text);
	}

	public static boolean clickOnFocusLeave(JTextField field, FocusEvent e)
	{
		boolean advanceFocusHandled = false;
		FocusLeft: {
			// Only a button that is not a check box, taking focus from a field that has a parent,
			// can be clicked; a FieldContainer is also excluded.
			if (!(e.getOppositeComponent() instanceof AbstractButton)
				|| (e.getOppositeComponent() instanceof JCheckBox)
				|| (field.getParent() == null))
			{
				break FocusLeft;
			}

			if (e.getOppositeComponent() instanceof FieldContainer) {
				break FocusLeft;
			}

			AbstractButton nextButton = (AbstractButton)e.getOppositeComponent();
			// The form is looked up from the component that lost focus, not from the field
			// argument.
			FormContainer formContainer =
				(FormContainer)SwingUtilities.getAncestorOfClass(FormContainer.class, e.getComponent());
			boolean clickButton;
			AdvanceFocusIfOnSameWindow: {
				// Inside a form only a button of the same form is clicked; otherwise the window decides
				if (formContainer != null) {
					clickButton = SwingUtilities.getAncestorOfClass(FormContainer.class, nextButton) == formContainer;
					break AdvanceFocusIfOnSameWindow;
				}

				Window thisWindow = SwingUtilities.getWindowAncestor(field);
				Window nextWindow = SwingUtilities.getWindowAncestor(nextButton);
				clickButton = thisWindow != null && (thisWindow == nextWindow);
			}

			if (!clickButton) {
				break FocusLeft;
			}

			nextButton.doClick();
			// True tells the caller the button was clicked for this focus change.
			advanceFocusHandled = true;
		}

		return advanceFocusHandled;
	}

    static Color getErrorBackground()
    {
        return errorBackground;
    }
}
