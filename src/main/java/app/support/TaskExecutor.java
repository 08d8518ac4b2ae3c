/*
 * Runs Runnables on a ThreadPoolExecutor and keeps a list and count of the tasks currently
 * running, so a busy executor can refuse work and shutdown can cancel what is in flight.
 * initialize must be called before submitTask or execute, which otherwise throw
 * IllegalStateException. Each submitted Task gets a sequence id and the executor's listener. When
 * a pool thread runs the task, it adds itself to the list through that listener, runs its runnable
 * and removes itself in a finally block. shutdown stops the pool, cancels listed tasks and resets
 * the executor so initialize can set it up again.
 */
package app.support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An Executor service based off ThreadPoolExecutor
 */
public class TaskExecutor implements Executor {
    /**
     * Used as the log tag and, for a pool created here, in the thread names; the constructor
     * appends the given name to it.
     */
    public String name = "";
    /**
     * Next task id, starting at 1; it is only advanced inside the synchronized submitTask.
     */
    public int taskSeq = 1;

    public ThreadPoolExecutor pool;

    public int poolSize;

    public TaskListener listener;
    /**
     * Number of tasks that have started running and not yet finished; queued tasks are not
     * counted. Created by initialize.
     */
    public AtomicInteger activeCount;

    /**
     * Guards tasks and activeCount; the executor's own monitor guards initialization and
     * submission.
     */
    public final Object lock = new Object();

    /**
     * Running tasks. shutdown sets this to null, after which addTask and removeTask do nothing but
     * log.
     */
    public List<Task> tasks;

    public boolean initialized;
    /**
     * When true, submitTask throws once activeCount reaches poolSize.
     */
    public boolean rejectWhenBusy;

    public TaskExecutor(String name) {
        pool = null;
        initialized = false;
        this.name += name;
    }

    /**
     * Unit of work for this executor; submitTask fills in id, owner and executorName, not the
     * constructors.
     */
    public static class Task implements Runnable{
        public Runnable runnable;
        public String label;
        public int id;
        public TaskListener owner;
        public String executorName;

        public Task(){
        }
        public Task(String label){
            this.label = label;
        }
        public Task(Runnable runnable){
            this.runnable = runnable;
        }

        public Task(String label, Runnable runnable) {
            this.runnable = runnable;
            this.label = label;
        }

        public void invokeRunnable(){
            if(runnable != null) {
                runnable.run();
            }
        }

        /**
         * Called by shutdown for each task still listed when the pool does not terminate in time;
         * it does nothing here, so subclasses can override it.
         */
        public void onCancel(){
        }

        /**
         * Example: label "scan" gives "_scan" and a null label adds no suffix, so task 7 renames
         * its thread by appending "(#7_scan)".
         */
        public String labelSuffix() {
            return label == null ? "" : "_" + label;
        }
        @Override
        public void run(){
            String threadName = ThreadUtils.renameThread("#" + id + labelSuffix());
            // Exceptions from registration or from the runnable are logged and not rethrown;
            // Errors pass through after the finally block runs.
            try {
                try {
                    // Tasks built outside submitTask have no owner and run without being listed.
                    if(owner != null) {
                        ((TaskListenerImpl) owner).executor.addTask(this);
                    }

                    invokeRunnable();
                } catch (Exception e) {
                    AppLog.error(executorName,"Exception when executing task with ID :"+id, e);
                    if(owner != null) {
                        AppLog.error(((TaskListenerImpl) owner).executor.name, "Error executing task :" + id + ". Error Code :"+0, null);
                    }
                }
            } finally {
                // The task is removed in both exception and success cases
                try {
                    if(owner != null) {
                        ((TaskListenerImpl) owner).executor.removeTask(this);
                    }
                } catch (Exception e1) {
                    AppLog.error(executorName,"Exception when completing task with ID :"+id, e1);
                }
                // Restores the thread's name even when the task failed; the suffix argument only
                // decides whether the end is logged.
                ThreadUtils.restoreThreadName(labelSuffix(), threadName);
            }
        }
    }

    public interface TaskListener {
    }

    /**
     * Gives a Task a route back to its executor. The private constructor means only initialize
     * creates one, and Task.run casts owner to this type to call addTask and removeTask.
     */
    public class TaskListenerImpl implements TaskListener {
        // The executor that owns this listener
        final TaskExecutor executor = TaskExecutor.this;

        private TaskListenerImpl() {
        }
    }

    /**
     * Initialize TaskExecutor with a core and max pool size
     *
     * @param poolSize Size of the threadpool
     */
    public synchronized void initialize(int poolSize) {
        initialize(poolSize, null, false);
    }

    /**
     * Initialize TaskExecutor with a core and max pool size
     *
     * @param tpe Executor to use instead of creating a new threadpool, may be null
     */
    @Deprecated
    public synchronized void initialize(int poolSize, ThreadPoolExecutor tpe, boolean rejectWhenBusy) {
        // A second call is ignored, keeping the first pool and settings, including rejectWhenBusy.
        if (initialized) {
            AppLog.debug(name, "Task Executor already initialized. Skipping initialization", null);
            return;
        }
        // With a supplied pool, poolSize is still stored and used for the busy check and in log
        // messages.
        if(tpe != null){
            pool = tpe;
        } else {
            // Core and maximum size are equal and the queue is unbounded, so at most poolSize
            // tasks run and the rest wait; allowCoreThreadTimeOut lets idle threads end after 60
            // seconds.
            pool = new ThreadPoolExecutor(poolSize, poolSize,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadUtils.NamedThreadFactory(name));
            pool.allowCoreThreadTimeOut(true);
        }
        this.poolSize = poolSize;
        // A fresh list and counter, which also replace the null list left by a previous shutdown.
        synchronized (lock) {
            tasks = new ArrayList<>();
            activeCount = new AtomicInteger(0);
        }
        listener = new TaskListenerImpl();
        initialized = true;
        this.rejectWhenBusy = rejectWhenBusy;
    }

    public final void addTask(Task task) {
        synchronized (lock) {
            // After shutdown the list is null, so a task that starts late is not tracked.
            if (tasks == null) {
                AppLog.debug(name, "Executor shutdown already. Could not execute task: " + task.id + ". #Threads in use :" + activeCount + ". #Total threads :" + poolSize, null);
                return;
            }
            activeCount.incrementAndGet();
            tasks.add(task);
        }
    }

    /**
     * Counterpart of addTask, called from the finally block of Task.run once the runnable ends.
     */
    public final void removeTask(Task task) {
        synchronized (lock) {
            if (tasks == null) {
                AppLog.debug(name, "Executor shutdown already. Not removing task : " + task.id + ". #Threads in use :" + activeCount + ". #Total threads :" + poolSize, null);
                return;
            }
            activeCount.decrementAndGet();
            tasks.remove(task);
        }
    }

    public synchronized void submitTask(Task task) {
        if (!initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }
        synchronized (lock) {
            // Only running tasks count. With poolSize 2 and two tasks running, the next submit
            // throws RejectedExecutionException even though the queue is unbounded.
            if (rejectWhenBusy && activeCount.get() >= poolSize) {
                throw new RejectedExecutionException("No free threads for execution. #Threads in use :" + activeCount.get() + ". #Total threads :" + poolSize);
            }
        }
        // Id and owner are set before the pool sees the task, so they are in place when run
        // starts.
        task.id = taskSeq++;
        task.owner = listener;
        task.executorName = name;
        AppLog.debug(name, "Setting up task# " + task.id + " to execute. #Threads in use :" + activeCount.get() + ". #Total threads :" + poolSize, null);
        pool.execute(task);
    }

    @Override
    public synchronized void execute(Runnable command) {
        submitTask(new Task(command));
    }

    public synchronized void execute(String label, Runnable command) {
        submitTask(new Task(label, command));
    }

    /**
     * Shut down the executor, waiting up to the given times for tasks to complete
     */
    public synchronized void shutdown(long waitTime, long totalTimeout) {

        // Returns early when the executor was never initialized or is already shut down.
        if (pool == null || pool.isShutdown()) {
            AppLog.info3(name, "Executor Service was already shutdown", null);
            return;
        }

        pool.shutdown();
        // First phase: no new tasks are accepted, while queued and running ones get up to waitTime
        // milliseconds to finish.
        if (waitTime > 0) {
            try {
                pool.awaitTermination(waitTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                AppLog.warn(name, "Interrupted waiting for Server termination", ex);
                Thread.currentThread().interrupt();
            }
        }

        // Terminate now
        if (!pool.isTerminated()) {
            // Listed tasks get onCancel before the list is dropped. Running ones stay listed until
            // their removeTask call, which now only logs.
            synchronized (lock) {
                // Cancel any active tasks if there are any
                if (tasks != null && !tasks.isEmpty()) {
                    for (Task task : tasks) {
                        task.onCancel();
                    }
                }

                tasks = null;
            }
            // Interrupts running threads and discards queued tasks, which then never run.
            pool.shutdownNow();

            // The second wait uses what is left of totalTimeout: with waitTime 500 and
            // totalTimeout 2000 it waits up to 1500 milliseconds. It is skipped if the current
            // thread is interrupted, and Thread.interrupted clears that status.
            long timeout = totalTimeout-waitTime;
            if (timeout > 0 && !Thread.interrupted()) {
                try {
                    pool.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    AppLog.warn(name, "Interrupted waiting for Server termination", ex);
                    Thread.currentThread().interrupt();
                }
            }
        }

        // After this, submitTask throws IllegalStateException until initialize is called again.
        pool = null;
        initialized = false;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
