package obtator.autoupdate;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class AutoUpdateRunnerTest {

    @After
    public void clearChannel() {
        System.clearProperty("qa.channel");
    }

    @Test
    public void dummyServiceChecksAndPicksChannel() throws Exception {
        AutoUpdateRunner.checkForUpdateOrExit();
        assertTrue(AutoUpdateRunner.isNightlyChannel());
        System.setProperty("qa.channel", "beta");
        assertTrue(AutoUpdateRunner.isBetaChannel());
        System.setProperty("qa.channel", "gamma");
        assertTrue(AutoUpdateRunner.isNightlyChannel());
    }
}
