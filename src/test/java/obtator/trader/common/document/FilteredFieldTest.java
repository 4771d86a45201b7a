package obtator.trader.common.document;

import static org.junit.Assert.*;

import org.junit.Test;

public class FilteredFieldTest {

    @Test
    public void refusesNonAsciiAndTooLongText() throws Exception {
        LauncherTextField field = LauncherTextField.createWithHint(5, 10, false, "user");
        field.getDocument().insertString(0, "ab", null);
        field.getDocument().insertString(2, "\u00e9", null);
        assertEquals("ab", field.getText());
        field.getDocument().insertString(2, "cdefgh", null);
        assertTrue(field.getText().length() <= 5);
        assertTrue(field.getText().startsWith("ab"));

        HintPasswordField password = new HintPasswordField(4, 10, false, "password");
        password.setText("p\u00e4ss");
        assertFalse(new String(password.getPassword()).contains("\u00e4"));
    }
}
