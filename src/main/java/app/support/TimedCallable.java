/*
 * Wraps a Callable so that, when called, it records as an ADD_TIMER metric the microseconds since
 * construction minus overhead. It then runs the delegate with the thread renamed by tag. The name
 * is restored in a finally block, so an exception from the delegate still propagates after
 * cleanup. Example: built at 1,000 microseconds with overhead 0 and called at 1,250, it records
 * 250.
 */
package app.support;

import java.util.concurrent.Callable;

import app.support.AppLog.LogSink;

public final class TimedCallable implements Callable {

    public final String metricName;
    public final long overhead;
    public final String tag;
    public final Callable delegate;
    public long startTime;

    public TimedCallable(String metricName, long overhead, String tag, Callable r) {
        this.metricName = metricName;
        this.overhead = overhead;
        this.tag = tag;
        delegate = r;
        startTime = System.nanoTime() / 1000;
    }

    @Override
    public Object call() throws Exception {
        long timeDiff = System.nanoTime() / 1000 - startTime - overhead;
        AppLog.recordMetric(null, metricName, LogSink.MetricType.ADD_TIMER, timeDiff);
        String old = ThreadUtils.renameThread(tag);
        Object result;
        try {
            result = delegate.call();
        } finally {
            ThreadUtils.restoreThreadName(tag, old);
        }
        return result;
    }
}
