package obtator.ji18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Test;

public class TranslationsTest {

    @Test
    public void keyResolvesAndMissingKeyFallsBack() {
        assertEquals("Log In", Translations.translate("Log_In"));
        // no German bundle ships: the default (English) text is used
        assertEquals("Log In", Translations.translate("Log_In", Locale.GERMANY));
        assertFalse(Translations.hasKey("No_such_key"));
        assertEquals("No_such_key", Translations.translate("No_such_key"));
        assertEquals("Enter the code sent to 555.", Translations.format("Challenge_code", "555"));
    }
}
