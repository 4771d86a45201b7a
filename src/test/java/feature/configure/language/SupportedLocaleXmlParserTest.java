package feature.configure.language;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SupportedLocaleXmlParserTest {

    @Test
    public void parsesLocalesInOrderAndDropsOneWithoutName() throws Exception {
        final String xml = "<root>\n"
            + "<SupportedLocale><name> de </name><verified>TRUE</verified>"
            + "<ArString varName=\"countries\"><String>DE</String> <String>AT</String></ArString></SupportedLocale>\n"
            + "<Other/><SupportedLocale><verified>true</verified></SupportedLocale>\n"
            + "<SupportedLocale><name>fr</name><verified>no</verified>"
            + "<ArString varName=\"other\"><String>XX</String></ArString></SupportedLocale>\n"
            + "</root>";
        final SupportedLocales locales = new SupportedLocales();
        SupportedLocaleXmlParser.parse(locales, new ByteArrayInputStream(xml.getBytes()));
        final List<SupportedLocale> list = new ArrayList<>();
        locales.forEach(list::add);
        assertEquals(2, list.size());
        assertEquals("de", list.get(0).getName());
        assertTrue(list.get(0).isVerified());
        assertEquals(List.of("DE", "AT"), list.get(0).getCountries());
        assertEquals("fr", list.get(1).getName());
        assertFalse(list.get(1).isVerified());
        assertNull(list.get(1).getCountries());
    }
}
