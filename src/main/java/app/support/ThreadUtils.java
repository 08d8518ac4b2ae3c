package app.support;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    public static final ThreadGroup threadGroup = new ThreadGroup("WPThreadGroup");
    public static final ExecutorService workerPool = Executors.newCachedThreadPool(new NamedThreadFactory("WPWorker"));
    public static final ScheduledExecutorService mainThreadPool = Executors.newScheduledThreadPool(1, new NamedThreadFactory("CalbeDorMainThread"));

    /**
     * This restores the name of the current thread
     *
     * @param threadName description that was appended to the name of the current thread
     * @param current    the name to restore
     */
    public static void restoreThreadName(String threadName, String current) {
        if (threadName != null) {
            AppLog.debug("ThreadUtils", "End " + Thread.currentThread().getName(), null);
        }
        Thread.currentThread().setName(current);
    }

    /**
     * Appends the description to the name of the current thread
     *
     * @param threadName description of the name of the thread to be appended to the name of the current
     *                   thread
     * @return the previous name of the current thread
     */
    public static String renameThread(String threadName) {
        String old = Thread.currentThread().getName();
        if (threadName != null) {
            Thread.currentThread().setName(old + "(" + threadName + ")");
            AppLog.debug("ThreadUtils", "Start " + Thread.currentThread().getName(), null);
        }
        return old;
    }

    /**
     * Returns a runnable wrapping the given runnable that appends the tag etc
     * Every call to the runnable
     * <p>
     * 1. Records the time difference between the previous run (or creation) and the current run,
     * subtracts the overhead specified and records the result as a timer metric
     * 2. Updates the name of the current thread to add the threadName
     * 3. Runs the given runnable
     * 4. Restores the name of the current thread once the run is complete
     *
     * @param threadName the description appended to the name of the executing thread
     * @param runnable   the runnable to be wrapped
     * @param timerName  the name of the timer metric
     * @param overhead   the timeout to subtract from the measured time diff
     * @param nextOverhead   the subsequent timeout to subtract from the time diff when re-queued
     * @return a Runnable wrapping the given runnable that appends the tag etc
     */
    public static Runnable wrapTimed(final String threadName, final Runnable runnable,
                                      String timerName, long overhead, long nextOverhead) {
        return new Runnable() {
            long startTime = System.nanoTime() / 1000;
            long accruedTimeout = overhead;

            @Override
            public void run() {
                long timeDiff = System.nanoTime() / 1000 - startTime - accruedTimeout;
                AppLog.recordMetric(null, timerName, AppLog.LogSink.MetricType.ADD_TIMER, timeDiff);
                String old = renameThread(threadName);
                try {
                    runnable.run();
                } finally {
                    restoreThreadName(threadName, old);
                    // fill in the startTime and accruedTimeout
                    startTime = System.nanoTime() / 1000;
                    accruedTimeout = nextOverhead;
                }
            }
        };
    }

    public static <T> Future<T> submitCallable(final String tag, Callable<T> r) {
        return workerPool.submit(new TimedCallable("WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0L, tag, r));
    }

    public static void runInBackground(String tag, Runnable r) {
        workerPool.execute(wrapTimed(tag, r, "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0L, 0L));
    }

    public static void runOnMainThread(String tag, Runnable r) {
        mainThreadPool.execute(wrapTimed(tag, r, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", 0L, 0L));
    }

    public static ExecutorService createFixedPool(String tag, int numThreads) {
        return Executors.newFixedThreadPool(numThreads, new NamedThreadFactory(tag));
    }

    public static ExecutorService createSinglePool(String tag) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(tag));
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public static final AtomicInteger poolCounter = new AtomicInteger(0);
        public final AtomicInteger threadCounter = new AtomicInteger(0);
        public final String prefix;

        public NamedThreadFactory(String name) {
            StringBuilder sb = new StringBuilder().append("").append("_");
            sb.append(poolCounter.incrementAndGet());
            sb.append("_");
            sb.append(name);
            sb.append("_");
            prefix = sb.toString();
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(threadGroup, r, prefix + threadCounter.getAndIncrement());
        }
    }
}
