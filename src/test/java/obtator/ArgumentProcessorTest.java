package obtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginParamsFactory;

public class ArgumentProcessorTest {

    @After
    public void restoreDefaults() {
        ArgumentProcessor.process(new String[] {"dir", "fontname=Dialog", "fontsize=12", "scale=1"});
    }

    @Test
    public void displayOptionsAreReadAndBadValuesIgnored() {
        ArgumentProcessor.process(new String[] {"dir", "fontsize=16", "scale=1.5", "fontname=Serif", "fontsize=big"});
        assertEquals(16, ArgumentProcessor.getFontSize());
        assertEquals("Serif", ArgumentProcessor.getFontName());
        assertEquals(1.5f, ArgumentProcessor.getScaleFactor(), 0f);
        assertEquals(15, ArgumentProcessor.scale(10));
        assertEquals(18, ArgumentProcessor.scale(16, 12));
    }

    @Test
    public void loginParamsFromArguments() {
        LoginParams params = LoginParamsFactory.fromArgs(new String[] {"/tmp/settings", "username=jdoe", "password=s3cr=t"});
        assertEquals("/tmp/settings", params.getSettings());
        assertEquals("jdoe", params.getUserName());
        assertEquals("s3cr=t", params.getPassword());
        assertNull(LoginParamsFactory.fromArgs(new String[] {"/tmp/settings"}).getUserName());
    }
}
