/*
 * Routes tagged log messages and metrics through a replaceable LogSink held in a static field. The
 * default sink writes to the java.util.logging logger named "WhisperLink". It maps error to
 * severe, warn to warning, info2 to info and debug to fine, and it ignores metrics. Every static
 * entry point checks that the sink is non-null first, so assigning null to logger silences logging
 * and metrics. The one-letter methods and info are aliases that forward to debug, error, info3 and
 * warn.
 */
package app.support;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public class AppLog {
    public static volatile boolean enabled = false;

    public static final Object errorTag = "CLIENT_TWPOCTRANSPORT_ERROR_";

    /**
     * Volatile so that a sink installed by one thread is seen by threads that log later. Its
     * context() returns null, so AppLog.context() yields null while this default is in place.
     */
    public static volatile LogSink logger = new LogSink() {
        @Override
        public void error(String tag, String msg, Throwable throwable) {
            Logger.getLogger("WhisperLink").severe(formatRecord(tag, msg, throwable));
        }

        @Override
        public void warn(String tag, String msg, Throwable throwable) {
            Logger.getLogger("WhisperLink").warning(formatRecord(tag, msg, throwable));
        }

        @Override
        public void info2(String tag, String msg, Throwable throwable) {
            Logger.getLogger("WhisperLink").info(formatRecord(tag, msg, throwable));
        }

        @Override
        public void debug(String tag, String msg, Throwable throwable) {
            Logger.getLogger("WhisperLink").fine(formatRecord(tag, msg, throwable));
        }

        @Override
        public MetricContext context() {
            return null;
        }

        @Override
        public void recordMetric(MetricContext metricContext, String metric, MetricType metricType, double value) {
        }

        // With a throwable, builds the tag, " - ", the message and a newline, then the stack
        // trace. The header goes straight to the StringWriter and the trace goes through the
        // PrintWriter wrapping it, so both land in one buffer in that order.
        public final String formatRecord(String tag, String msg, Throwable t) {
            if (t != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                stringWriter.write(tag);
                stringWriter.write(" - ");
                stringWriter.write(msg);
                stringWriter.write("\n");
                t.printStackTrace(pw);
                // Flushed before the buffer is read so the whole trace is in the returned string.
                pw.flush();
                return stringWriter.toString();
            } else {
                return tag + "" + msg;
            }
        }
    };

    public static void debug(String tag, String message, Throwable throwable) {
        if (logger != null) logger.debug(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (logger != null) logger.error(tag, message, throwable);
    }

    /**
     * Forwards to the sink's info2; info and i both end up here.
     */
    public static void info3(String tag, String message, Throwable throwable) {
        if (logger != null) logger.info2(tag, message, throwable);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (logger != null) logger.warn(tag, message, throwable);
    }

    public static void d(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void i(String tag, String message, Throwable throwable) {
        info3(tag, message, throwable);
    }

    public static void info(String tag, String message, Throwable throwable) {
        info3(tag, message, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    /**
     * Returns null when no sink is set.
     */
    public static LogSink.MetricContext context() {
        return logger != null ? logger.context() : null;
    }

    /**
     * Metrics with a null or empty name are dropped before the sink is asked, and so is any metric
     * when no sink is set.
     */
    public static void recordMetric(LogSink.MetricContext metricContext, String metric, LogSink.MetricType metricType, double value) {
        if (metric != null && metric.length() != 0 && !metric.contains("")) {
            if (logger != null) {
                logger.recordMetric(metricContext, metric, metricType, value);
            }
        }
    }

    public static void logEvent(String eventName, String message, String extra, LogSink.SpanBoundary spanBoundary) {
    }

    /**
     * Contract for a log and metrics backend; error, warn, info2 and debug each take a tag, a
     * message and an optional throwable.
     */
    public interface LogSink {
        void error(String tag, String msg, Throwable throwable);

        void warn(String tag, String msg, Throwable throwable);

        void info2(String tag, String msg, Throwable throwable);

        void debug(String tag, String msg, Throwable throwable);

        enum MetricType {
            COUNTER,
            START_TIMER,
            STOP_TIMER,
            REMOVE_TIMER,
            ADD_TIMER,
            RECORD;
        }

        /**
         * Marker type with no members; each sink decides what a context carries.
         */
        interface MetricContext {
        }

        MetricContext context();

        void recordMetric(MetricContext context, String metric, MetricType metricType, double value);

        /**
         * Marks the start or end of a span; toString returns the label, which here is the same
         * text as the constant name.
         */
        enum SpanBoundary {
            START("START"),
            END("END");

            public final String label;

            SpanBoundary(String label) {
                this.label = label;
            }

            @Override
            public String toString() {
                return this.label;
            }
        }
    }

}
