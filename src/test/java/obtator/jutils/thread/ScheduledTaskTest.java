package obtator.jutils.thread;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ScheduledTaskTest {

    @Test
    public void runsDelayedOnEventThreadUnlessCancelled() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean onEdt = new AtomicBoolean();
        AtomicBoolean cancelledRan = new AtomicBoolean();
        ScheduledTask cancelled = ScheduledTask.submitUrgent(100, () -> cancelledRan.set(true));
        ScheduledTask.cancelTask(cancelled);
        ScheduledTask.cancelTask(null);
        ScheduledTask.submitTimed(50, () -> {
            onEdt.set(EventQueue.isDispatchThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(onEdt.get());
        Thread.sleep(200);
        assertFalse(cancelledRan.get());
    }
}
