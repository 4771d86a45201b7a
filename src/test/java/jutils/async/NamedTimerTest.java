package jutils.async;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NamedTimerTest {

    @Test
    public void runsScheduledTaskOnNamedThread() throws Exception {
        NamedTimer timer = new NamedTimer("TestTimer", true);
        CountDownLatch ran = new CountDownLatch(2);
        String[] thread = new String[1];
        timer.schedule(new RunnableTimerTask() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        }, 10, 10);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("TestTimer", thread[0]);
        timer.cancel();
    }
}
