package obtator.jutils.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import obtator.trader.common.document.LauncherTextField;

/** A code field as the second-factor dialogs build it: a rejected character shows the warning. */
public class InputMethodWarningTest {

    @Test
    public void rejectedCharacterShowsTheWarningUntilTheNextCleanEntry() {
        JTextField field = FieldStateListener.indicatorFactory.decorate(LauncherTextField.createWithoutHint(100, 10, false));
        JLabel warning = IndicatorListener.createFieldLabel(field, false);
        assertFalse(warning.isVisible());
        field.setText("12\u0416");
        assertEquals("12", field.getText());
        assertTrue(warning.isVisible());
        field.setText("1234");
        assertFalse(warning.isVisible());
    }
}
