/*
 * Builds one shared ThreadPoolExecutor on first request and returns that same instance afterward,
 * with worker threads named and configured by NamedThreadFactory. Pool sizes derive from the
 * processor count, and all tasks share one unbounded LinkedBlockingQueue.
 */
package app.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, corePoolSize is 5 and maxPoolSize is 9.
     */
    public static final int corePoolSize = cpuCount + 1;
    public static final int maxPoolSize = cpuCount * 2 + 1;
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    public static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Threads beyond the core size end after 1 second idle; a rejected task makes
            // DiscardOldestPolicy drop the oldest queued task and retry the new one.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS, workQueue, new NamedThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        return executor;
    }

    public static class NamedThreadFactory implements ThreadFactory {

        /**
         * poolNumber and totalThreadNumber are shared by every factory, while threadNumber counts
         * per factory.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public static final AtomicInteger totalThreadNumber = new AtomicInteger(1);
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // The first thread of the first factory is named pool-1-thread-1-threadTotal-1, and a
            // stack size of 0 leaves the size to the runtime; every thread is then forced
            // non-daemon at normal priority.
            final Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement() + "-threadTotal-" + totalThreadNumber.getAndIncrement(), 0);

            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }
}
