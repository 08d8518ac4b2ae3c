package app.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    /** A task still running after the first wait is interrupted, and a queued one never starts. */
    @Test
    public void shutdownStopsTasksLeftAfterTheFirstWait() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final AtomicBoolean interrupted = new AtomicBoolean();
        final AtomicBoolean queuedRan = new AtomicBoolean();
        TaskExecutor executor = new TaskExecutor("test");
        executor.initialize(1);
        executor.execute(new Runnable() {
            public void run() {
                started.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    interrupted.set(true);
                }
            }
        });
        executor.execute(new Runnable() {
            public void run() { queuedRan.set(true); }
        });
        started.await();

        executor.shutdown(50, 2000);

        assertTrue(interrupted.get());
        assertFalse(queuedRan.get());
    }
}
