/*
 * Two ways to run Task objects off the caller's thread: execute hands them to the shared thread
 * pool, while post queues them in order on one lazily started background HandlerThread.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class Dispatcher {

    static final Handler handler = new Handler(Looper.getMainLooper());
    public static HandlerThread handlerThread;
    public static Handler bgHandler;

    public static void execute(final Task task) {
        ExecutorHolder.executor.execute(task);
    }

    /**
     * Synchronized like startThread, so concurrent first calls create only one thread and
     * bgHandler is set before it is used.
     */
    public static synchronized void post(final Task task) {
        if (handlerThread == null) startThread();
        bgHandler.post(task);
    }

    public static synchronized void startThread() {
        if (null == handlerThread) {
            // Runs at background priority, below normal app threads.
            handlerThread = new HandlerThread("sNormalHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            bgHandler = new Handler(handlerThread.getLooper());
        }
    }
}
