/*
 * Runnable that calls its listener's onTimeout when run, unless it has been cancelled or no
 * listener is set. delayMillis only holds a delay for whoever schedules it, and the constructor
 * replaces the 5000 ms default.
 */
package app.activation;

public class TimeoutTask implements Runnable {
    /**
     * 超时时间，默认5000ms
     */
    public long delayMillis = 5000l;
    public boolean cancelled = false;

    public TimeoutTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // Setting cancelled before run makes the task a no-op. After onTimeout has already run,
        // setting it has no effect.
        if (cancelled) {
            return;
        }
        if (null != listener) {
            listener.onTimeout();
        }

    }

    public TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeout();
    }
}
