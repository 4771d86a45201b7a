package obtator.feature.telemetry;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class LoginTelemetryTest {

    @Test
    public void authenticationOutcomeStampsTheRecord() {
        LoginTelemetry.getInstance().startLogin("user1");
        LoginTelemetryRecord record = LoginTelemetry.getInstance().startRecord();
        assertEquals("user1", record.getAccount());
        record.onAuthenticationCompleted(0, false);
        assertEquals("wrong_pwd", record.getReason());
        assertTrue(record.getFinish() > 0);

        LoginTelemetryRecord second = LoginTelemetry.getInstance().startRecord();
        second.onAuthenticationCompleted(5, false);
        assertEquals("wrong_second_factor", second.getReason());

        LoginTelemetryRecord third = LoginTelemetry.getInstance().startRecord();
        third.onAuthenticationCompleted(5, true);
        assertTrue(third.isAuthenticated());
        assertNull(third.getReason());
        assertEquals(0, third.getFinish());
        assertSame(third, LoginTelemetry.getCurrentRecord());
    }

    @Test
    public void keepsTheFirstAndTheLatestRecords() {
        LoginTelemetry telemetry = new LoginTelemetry();
        LoginTelemetryRecord first = telemetry.startRecord();
        for (int i = 0; i < 4; i++) {
            telemetry.startRecord();
        }
        List<LoginTelemetryRecord> records = telemetry.getRecords();
        assertEquals(3, records.size());
        assertSame(first, records.get(0));
    }
}
